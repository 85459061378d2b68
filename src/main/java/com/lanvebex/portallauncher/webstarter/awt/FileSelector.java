package com.lanvebex.portallauncher.webstarter.awt;

import com.lanvebex.portallauncher.webstarter.util.DirectoryFilter;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

/**
 * Fenetre de selection de fichier.
 *
 * @see Dialog
 */
public class FileSelector extends Dialog implements ActionListener, ItemListener {
    /**
     * Pointeur sur le Frame appelant.
     */
    private Frame parentFrame = null;

    /**
     * Prefixe des repertoires dans la liste des fichiers.
     * "> "
     */
    private String dirprefix = null;

    /**
     * Mode: Selection d'un fichier en lecture.
     */
    public final static int LOAD = 0;
    /**
     * Mode: Selection d'un fichier en ecriture.
     */
    public final static int SAVE = 1;

    /**
     * Modal dialog listing subdirectories (prefixed "> ") before files, each group sorted. getFile
     * returns null after Cancel.
     */
    private Choice rootsCB = null;
    private List itemList = null;
    private TextField nameTF = null;
    private Button okBut = null;
    private Button cancelBut = null;
    private Button upBut = null;

    /**
     * Nom du fichier selectionne.
     */
    private String fileName = null;
    /**
     * Name-field text saved before a list selection overwrites it. In SAVE mode it is restored on
     * entering a directory, so a typed name survives navigation.
     */
    private String prevFileName = null;

    /**
     * Filtre for restrict the file list.
     */
    private FilenameFilter filter = null;

    /**
     * Repertoire de depart.
     */
    private File defaultDir = null;

    /**
     * Repertoire courant.
     */
    private File directory = null;

    /**
     * Mode de selection.
     */
    private int mode = LOAD;

    /**
     * File roots (ie "C:\")
     */
    private static Vector roots = null;

    /**
     * Constructor with empty label.
     * @param frame Pointeur sur le frame appele (= parent javac)
     */
    public FileSelector(Frame frame) {
        this(frame, "", LOAD);
    }

    /**
     * Constructor with specific label.
     * @param frame Pointeur sur le frame appele (= parent javac)
     * @param title Titre du Dialog
     */
    public FileSelector(Frame frame, String title) {
        this(frame, title, LOAD);
    }

    /**
     * Constructor with specific label.
     * @param frame  Pointeur sur le frame appele (= parent javac)
     * @param title Titre de la fenetre
     * @param mode Mode de selection
     */
    public FileSelector(Frame frame, String title, int mode) {
        super(frame, title, true);
        parentFrame = frame;

        // Starts in the process working directory unless setDirectory or an earlier display chose
        // another.
        defaultDir = SecurityCalls.getInstance().newFile(SecurityCalls.getInstance().getSystemProperty("user.dir"));
        dirprefix = "> ";
        setLayout(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();

        // internationalisation :
        Language language = Language.getInstance();

        // creation des composants
        Label lab1 = new Label(language.getWidgetString("fileselector.look_in"));
        rootsCB = new Choice();
        upBut = new Button(language.getWidgetString("fileselector.up"));
        // Ten visible rows, single selection.
        itemList = new List(10, false);
        Label lab2 = new Label(language.getWidgetString("fileselector.name"));
        nameTF = new TextField(20);
        okBut = new Button(language.getWidgetString("basic.Ok"));
        cancelBut = new Button(language.getWidgetString("basic.Cancel"));

        gridbagconstraints.insets = new Insets(2, 2, 2, 2);
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.EAST;
        add(lab1, gridbagconstraints);
        gridbagconstraints.gridx++;
        gridbagconstraints.weightx = 1.0D;
        add(rootsCB, gridbagconstraints);
        ++gridbagconstraints.gridx;
        gridbagconstraints.weightx = 0.0D;
        add(upBut, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        ++gridbagconstraints.gridy;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.gridwidth = 3;
        gridbagconstraints.anchor = GridBagConstraints.EAST;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        add(itemList, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        ++gridbagconstraints.gridy;
        gridbagconstraints.gridwidth = 1;
        // The label and name field span two rows so OK and Cancel can stack beside them.
        gridbagconstraints.gridheight = 2;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        add(lab2, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 1.0D;
        add(nameTF, gridbagconstraints);
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0.0D;
        add(okBut, gridbagconstraints);
        ++gridbagconstraints.gridy;
        add(cancelBut, gridbagconstraints);

        // ajout des listeners
        upBut.addActionListener(this);
        okBut.addActionListener(this);
        cancelBut.addActionListener(this);
        rootsCB.addItemListener(this);
        itemList.addItemListener(this);
        itemList.addActionListener(this);
        nameTF.addActionListener(this);

        // gestion de la fermeture de la fenetre
        addWindowListener(new FileSelectorClosure(this));

        // definition du mode de selection.
        setMode(mode);
        validate();
        pack();
    }

    /**
     * Fixe le mode de selection.
     * @param mode Mode de selection
     */
    public void setMode(int mode) {
        // The name field is editable only in SAVE mode. In LOAD mode a name can only come from the
        // list.
        nameTF.setEditable(mode == SAVE);
        this.mode = mode;
    }

    /**
     * Recupere le mode de selection.
     * @return Mode de selection
     */
    public int getMode() {
        return mode;
    }

    /**
     * Recupere le nom du repertoir.
     * @return Nom du repertoir.
     */
    public String getDirectory() {
        if (directory == null) {
            return null;
        }
        String s = null;
        try {
            s = directory.getCanonicalPath();
        } catch (IOException ioexception) {
        }
        if (s == null) {
            s = directory.getPath();
        }
        // The canonical path is preferred, falling back to getPath when it fails. The result
        // always ends with a separator, e.g. "C:\tmp" becomes "C:\tmp\". Returns null before the
        // first display.
        if ((s != null) && (!s.endsWith("" + File.separator))) {
            s = s + File.separator;
        }
        return s;
    }

    /**
     * Fixe le nom du repertoir.
     * @param dirName Nom du repertoir
     */
    public void setDirectory(String dirName) {
        // A null, missing or non-directory path is ignored and the previous directory is kept. The
        // new directory takes effect at the next show.
        if (dirName == null) {
            return;
        } else {
            // verification de la validite du repertoire
            File file = SecurityCalls.getInstance().newFile(dirName);
            if ((file != null) && file.exists() && file.isDirectory()) {
                directory = file;
            }
        }
    }

    /**
     * Recupere le nom du fichier selectionne.
     * @return Nom du fichier selectionne.
     */
    public String getFile() {
        return fileName;
    }

    /**
     * Fixe le nom du fichier selectionne.
     * @param name Nom du fichier.
     */
    public void setFile(String name) {
        fileName = name;
        nameTF.setText(name);
    }

    /**
     * Recupere le filtre utilise sur les fichiers
     * @return Le filtre utilise
     */
    public FilenameFilter getFilenameFilter() {
        return filter;
    }

    /**
     * Fixe le filtre utilise sur les fichiers.
     * @param filenameFilter Filtre utilise.
     */
    public void setFilenameFilter(FilenameFilter filenameFilter) {
        filter = filenameFilter;
    }

    /**
     * Detecte les lecteurs ou racine du systeme.
     */
    private void fillRoots() {
        // The roots cache is static, so roots are detected once and shared by every dialog. Roots
        // appearing later are not picked up.
        if (roots == null) {
            roots = new Vector();
            if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_UNIX) {
                // On Unix the roots are the entries of "/" accepted by DirectoryFilter, stored as
                // "/name" in sorted order. "/" itself is not listed.
                String rootNames[] = SecurityCalls.getInstance().newFile("/").list(new DirectoryFilter());
                // tri alphabetique
                for (int j = 0; j < rootNames.length; j++) {
                    addSortedElement(roots, File.separator + rootNames[j]);
                }
            } else {
                // Elsewhere drives C: to Z: are probed in letter order, A: and B: are skipped, and
                // only existing directories are kept.
                for (char drive = 'C'; drive <= 'Z'; drive++) {
                    File root = SecurityCalls.getInstance().newFile("" + drive + ':' + '\\');
                    if ((root.exists()) && (root.isDirectory())) {
                        roots.addElement(root.getPath());
                    }
                }

            }
        }
        // The Choice is refilled on every show, which drops any non-root directory added before.
        rootsCB.removeAll();
        for (int i = 0; i < roots.size(); i++) {
            rootsCB.addItem((String) roots.elementAt(i));
        }
    }

    /**
     * Calcule le contenu d'un repertoire.
     * @param dir Repertoire
     */
    private void computeDir(File dir) {
        itemList.removeAll();
        // The Choice holds the roots plus only the current directory. The previous directory is
        // removed unless it is a root, then the new path is inserted in sorted position and
        // selected.
        if ((directory != null) && !roots.contains(directory.getPath())) {
            removeItem(rootsCB, directory.getPath());
        }
        int i = addSortDir(dir.getPath());
        rootsCB.select(i);
        directory = dir;
        String names[] = directory.list();
        // list() gives null for an unreadable directory. The list then stays empty, though
        // directory has already been switched.
        if (names == null) {
            return;
        }
        Vector dirs = new Vector();
        Vector files = new Vector();
        for (int j = 0; j < names.length; j++) {
            // Directories are always shown. The filter applies to plain files only.
            if (SecurityCalls.getInstance().newFile(directory, names[j]).isDirectory()) {
                addSortedElement(dirs, dirprefix + names[j]);
            } else {
                if ((filter == null) || filter.accept(directory, names[j])) {
                    addSortedElement(files, names[j]);
                }
            }
        }
        for (int k = 0; k < dirs.size(); k++) {
            itemList.addItem((String) dirs.elementAt(k));
        }
        for (int l = 0; l < files.size(); l++) {
            itemList.addItem((String) files.elementAt(l));
        }
    }

    /**
     * Insert a new element at the right place in the vector (alphabetic order).
     *
     * @param elements List of the elements to process
     * @param element Element to insert.
     *
     * @return New elements' index.
     */
    private static int addSortedElement(Vector elements, String element) {
        // Linear insertion by String.compareTo, which is case-sensitive, so "Z" sorts before "a".
        // A duplicate is not added and its existing index is returned. Inserting "b" into [a,c]
        // returns 1.
        int currentElementCount = elements.size();
        int i;
        for (i = 0; i < currentElementCount; i++) {
            int j = ((String) elements.elementAt(i)).compareTo(element);

            if (j == 0) {
                return i;
            }
            if (j > 0) {
                elements.insertElementAt(element, i);
                return i;
            }
        }
        elements.addElement(element);
        return i;
    }

    /**
     * Add the corresponding directory at the rootsCB component.
     * @param s Name of the directory to add.
     * @return the index of the new directory added (direcotory's name).
     */
    private int addSortDir(String s) {
        // Same ordering rule on the Choice. Returns the existing index, the insertion index, or
        // the last index when appended.
        for (int i = 0; i < rootsCB.getItemCount(); i++) {
            int j = rootsCB.getItem(i).compareTo(s);
            if (j == 0) {
                return i;
            }
            if (j > 0) {
                rootsCB.insert(s, i);
                return i;
            }
        }
        rootsCB.addItem(s);
        return rootsCB.getItemCount() - 1;
    }

    /**
     * Supprime un elements d'un composant Choice.
     * @param choice Le composant Choice
     * @param s L'element a supprimer.
     */
    private static void removeItem(Choice choice, String s) {
        // For this OS and VM combination the Choice is rebuilt while hidden. If the removed item
        // was selected, the selection goes to 0. If it lay before the selection, the selection
        // moves up one, e.g. [a,b,c] with 2 selected, removing "a", leaves [b,c] with 1.
        if ((SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_UNIX) && (SecurityCalls.getInstance().getVmId() == SecurityCalls.VM_NETSCAPE)) {
            String items[] = new String[choice.getItemCount()];
            int i = choice.getSelectedIndex();
            for (int j = 0; j < items.length; j++) {
                items[j] = choice.getItem(j);
            }
            choice.setVisible(false);
            choice.removeAll();
            for (int k = 0; k < items.length; k++) {
                if (items[k].equals(s)) {
                    if (k == i) {
                        i = 0;
                    } else if (k < i) {
                        i--;
                    }
                } else {
                    choice.addItem(items[k]);
                }
            }
            choice.select(i);
            choice.setVisible(true);
        } else {
            try {
                // Choice.remove throws when the item is absent, which is ignored here.
                choice.remove(s);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Call when "Cancel" is selected.
     * When "Cancel" is selected, the filename is reset.
     */
    final void cancel() {
        // A null fileName tells getFile callers the dialog was cancelled.
        fileName = null;
        setVisible(false);
    }

    /**
     * Call when "Ok" is selected, verify if the file exists in save mode.
     */
    private void ok() {
        // Verifie que l'utilisateur a deja selectionne un fichier
        if (nameTF.getText().length() == 0) {
            return;
        }
        // The name is relative to the current directory. Declining the overwrite prompt keeps the
        // dialog open.
        if (mode == SAVE) {
            File file = SecurityCalls.getInstance().newFile(directory, nameTF.getText());
            if ((file.exists()) && !Services
                    .askConfirmation(Services.WARNING_MESSAGE,
                            Language
                                            .getInstance()
                                            .getMessageParam(
                                                    "fileselector.confirm_overwrt"
                                                    , file.getPath()))) {
                return;
            }
        }
        fileName = nameTF.getText();

        setVisible(false);
    }

    public void actionPerformed(ActionEvent actionevent) {
        if (actionevent.getSource() == okBut) {
            ok();
        } else if (actionevent.getSource() == cancelBut) {
            cancel();
        } else if (actionevent.getSource() == upBut) {
            // Does nothing at a root. The check compares path strings against the cached roots.
            if (!roots.contains(directory.getPath())) {
                computeDir(SecurityCalls.getInstance().newFile(directory.getParent()));
            }
        } else if (actionevent.getSource() == itemList) {
            String s = actionevent.getActionCommand();
            if (s.startsWith(dirprefix)) {
                // 2 is the length of dirprefix "> ". Keep the two in step.
                s = s.substring(2);
            }
            File file = SecurityCalls.getInstance().newFile(directory, s);
            if (!file.isDirectory()) {
                ok();
            } else {
                if (mode == SAVE) {
                    setFile(prevFileName);
                } else {
                    setFile(null);
                }
                computeDir(file);
            }
        } else if (actionevent.getSource() == nameTF) {
            ok();
        }
    }

    /**
     * Manage actions.
     * rootsCB :
     *    compute the new content.
     *  itemList :
     *    Display the name of the new selected file.
     */
    public void itemStateChanged(ItemEvent itemevent) {
        if (itemevent.getSource() == rootsCB) {
            computeDir(SecurityCalls.getInstance().newFile((String) itemevent.getItem()));
        } else if (itemevent.getSource() == itemList) {
            String s = itemList.getSelectedItem();
            if (s.startsWith(dirprefix)) {
                s = s.substring(2);
            }
            // The filter is applied to directory names here too, and the earlier text is saved
            // before being replaced.
            if ((filter == null) || filter.accept(directory, s)) {
                prevFileName = nameTF.getText();
                setFile(s);
            }
        }
    }

    /**
     * Show the dialog.
     */
    public void show() {
        // Roots must be filled before computeDir, which reads the static roots. Reopening resumes
        // in the last directory shown.
        fillRoots();
        if (directory == null) {
            computeDir(defaultDir);
        } else {
            computeDir(directory);
        }
        super.show();
    }
}
