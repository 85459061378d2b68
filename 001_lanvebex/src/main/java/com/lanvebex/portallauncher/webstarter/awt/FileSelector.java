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

public class FileSelector extends Dialog implements ActionListener, ItemListener {
  private Frame parentFrame;

  private String dirprefix;

  public static final int LOAD = 0;

  public static final int SAVE = 1;

  private Choice rootsCB;

  private List itemList;

  private TextField nameTF;

  private Button okBut, cancelBut, upBut;

  private String fileName, prevFileName;

  private FilenameFilter filter;

  private File defaultDir;

  private File directory;

  private int mode = LOAD;

  private static Vector roots;

  public FileSelector(Frame aframe) {
    this(aframe,"",LOAD);
  }
  public FileSelector(Frame aframe,String title) {
    this(aframe,title,LOAD);
  }
  public FileSelector(Frame aframe,String title,int mode) {
    super(aframe,title,true);
    parentFrame=aframe;
    defaultDir=SecurityCalls.getInstance().newFile(SecurityCalls.getInstance().getSystemProperty("user.dir"));
    dirprefix="> ";
    setLayout(new GridBagLayout());
    GridBagConstraints gc=new GridBagConstraints();

    Language lg=Language.getInstance();
    Label label1=new Label(lg.getWidgetString("fileselector.look_in"));
    rootsCB=new Choice();
    upBut=new Button(lg.getWidgetString("fileselector.up"));
    itemList=new List(10,false);
    Label label3=new Label(lg.getWidgetString("fileselector.name"));
    nameTF=new TextField(20);
    okBut=new Button(lg.getWidgetString("basic.Ok"));
    cancelBut=new Button(lg.getWidgetString("basic.Cancel"));

    gc.insets=new Insets(2,2,2,2);
    gc.gridy=0;
    gc.gridx=0;
    gc.gridwidth=1;
    gc.fill=GridBagConstraints.HORIZONTAL;
    gc.anchor=GridBagConstraints.EAST;
    add(label1,gc);
    gc.gridx++;
    gc.weightx=1;
    add(rootsCB,gc);
    gc.gridx++;
    gc.weightx=0;
    add(upBut,gc);
    gc.gridy++;
    gc.gridx=0;
    gc.gridwidth=3;
    gc.weighty=1;
    gc.anchor=GridBagConstraints.EAST;
    gc.fill=GridBagConstraints.BOTH;
    add(itemList,gc);
    gc.gridy++;
    gc.gridx=0;
    gc.gridwidth=1;
    gc.gridheight=2;
    gc.weightx=0;
    gc.weighty=0;
    gc.fill=GridBagConstraints.HORIZONTAL;
    add(label3,gc);
    gc.gridx=1;
    gc.weightx=1;
    add(nameTF,gc);
    gc.gridx=2;
    gc.gridheight=1;
    gc.weightx=0;
    add(okBut,gc);
    gc.gridy++;
    add(cancelBut,gc);

    upBut.addActionListener(this);
    okBut.addActionListener(this);
    cancelBut.addActionListener(this);
    rootsCB.addItemListener(this);
    itemList.addItemListener(this);
    itemList.addActionListener(this);
    nameTF.addActionListener(this);
    this.addWindowListener(new FileSelectorClosure(this));
    setMode(mode);
    this.validate();
    pack();
  }

  public void setMode(int mode) {
    nameTF.setEditable(mode==SAVE);
    this.mode=mode;
  }
  public int getMode() {
    return mode;
  }

  public String getDirectory() {
    if (directory==null)
      return null;
    String dirName=null;
    try{
      dirName=directory.getCanonicalPath();
    } catch (IOException ie) {}
    if (dirName==null)
      dirName=directory.getPath();
      
    if (dirName!=null && !dirName.endsWith(File.separator))
      dirName=dirName+File.separator;
    return dirName;
  }
  public void setDirectory(String dirName) {
    if (dirName==null)
      return;
    File nd=SecurityCalls.getInstance().newFile(dirName);
    if (nd!=null && nd.exists() && nd.isDirectory())
      directory=nd;
  }

  public String getFile() {
    return fileName;
  }
  public void setFile(String filename) {
    fileName=filename;
    nameTF.setText(filename);
  }

  public FilenameFilter getFilenameFilter() {
    return filter;
  }
  public void setFilenameFilter(FilenameFilter filter) {
    this.filter=filter;
  }

  private void fillRoots() {
    if (roots==null) {
      roots=new Vector();
      if (SecurityCalls.getInstance().getOsType()==1) {
        File rootDir=SecurityCalls.getInstance().newFile("/");
        String[] namelist=rootDir.list(new DirectoryFilter());
        for (int i=0;i<namelist.length;i++)
        	addSortedElement(roots,File.separator+namelist[i]);
      } else {
        for (char c='C';c<='Z';c++) {
          File fl=SecurityCalls.getInstance().newFile(""+c+":\\");
          if (fl.exists() && fl.isDirectory())
            roots.addElement(fl.getPath());
        }
      }
    }
    rootsCB.removeAll();
    for (int i=0; i<roots.size(); i++)
      rootsCB.addItem((String)roots.elementAt(i));
  }

  private void computeDir(File newdir) {
    itemList.removeAll();
    if (directory!=null && !roots.contains(directory.getPath()))
      myremove(rootsCB,directory.getPath());
    int index=addSortDir(newdir.getPath());
    rootsCB.select(index);
    directory=newdir;
    String list[]=directory.list();
    if (list==null) return;
    Vector dirs=new Vector();
    Vector files=new Vector();
    for (int i=0; i<list.length; i++) {
      File f=SecurityCalls.getInstance().newFile(directory,list[i]);
      if (f.isDirectory())
    	addSortedElement(dirs,dirprefix+list[i]);
      else if (filter==null || filter.accept(directory,list[i]))
    	addSortedElement(files,list[i]);
    }
    for (int i=0; i<dirs.size(); i++)
      itemList.addItem((String)dirs.elementAt(i));
    for (int i=0; i<files.size(); i++)
      itemList.addItem((String)files.elementAt(i));
  }

  private static int addSortedElement(Vector v,String nval) {
    int num=v.size();
    for (int i=0;i<num;i++) {
      int f=((String)v.elementAt(i)).compareTo(nval);
      if (f==0)
        return i;
      if (f>0) {
        v.insertElementAt(nval,i);
        return i;
      }
    }
    v.addElement(nval);
    return num;
  }

  private int addSortDir(String nval) {
    for (int i=0;i<rootsCB.getItemCount();i++) {
      int f=rootsCB.getItem(i).compareTo(nval);
      if (f==0)
        return i;
      if (f>0) {
        rootsCB.insert(nval,i);
        return i;
      }
    }
    rootsCB.addItem(nval);
    return rootsCB.getItemCount()-1;
  }

  private static void myremove(Choice ch,String item) {
    if (SecurityCalls.getInstance().getOsType()==1 && SecurityCalls.getInstance().getVmId()==1) {
      // rebuild the whole choice instead of removing the single item
      String [] nlst=new String[ch.getItemCount()];
      int sel=ch.getSelectedIndex();
      for (int i=0;i<nlst.length;i++)
        nlst[i]=ch.getItem(i);
      ch.setVisible(false);
      ch.removeAll();
      for (int i=0;i<nlst.length;i++) {
        if (nlst[i].equals(item)) {
          if (i==sel)
            sel=0;
          else
            if (i<sel)
              sel--;
        } else
          ch.addItem(nlst[i]);
      }
      ch.select(sel);
      ch.setVisible(true);
    } else {
      try {
        ch.remove(item);
      } catch (Exception ex) {}
    }
  }

  final void cancel() {
    fileName=null;
    setVisible(false);
  }

  private void ok() {
    if (nameTF.getText().length()==0)
      return;
    if (mode==SAVE) {
      File siv=SecurityCalls.getInstance().newFile(directory,nameTF.getText());
      if (siv.exists()) {
        if (!Services.askConfirmation(0,Language.getInstance().getMessageParam("fileselector.confirm_overwrt",siv.getPath())))
          return;
      }
    }
    fileName=nameTF.getText();
    setVisible(false);
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource()==okBut)
      ok();
    else
      if (event.getSource()==cancelBut)
        cancel();
      else
        if (event.getSource()==upBut) {
          if (!roots.contains(directory.getPath()))
            computeDir(SecurityCalls.getInstance().newFile(directory.getParent()));
        } else
          if (event.getSource()==itemList) {
            // strip the directory marker before resolving the entry
            String snam=event.getActionCommand();
            if (snam.startsWith(dirprefix))
              snam=snam.substring(dirprefix.length());
            File nf=SecurityCalls.getInstance().newFile(directory,snam);
            if (nf.isDirectory()) {
              if (mode==SAVE)
                setFile(prevFileName);
              else
                setFile(null);
              computeDir(nf);
            } else
              ok();
          } else
            if (event.getSource()==nameTF)
              ok();
  }

  public void itemStateChanged(ItemEvent event) {
    if (event.getSource()==rootsCB) {
      computeDir(SecurityCalls.getInstance().newFile((String)event.getItem()));
    } else if (event.getSource()==itemList) {
      String snam=itemList.getSelectedItem();
      if (snam.startsWith(dirprefix))
        snam=snam.substring(dirprefix.length());
      if (filter==null || filter.accept(directory,snam)) {
        prevFileName=nameTF.getText();
        setFile(snam);
      }
    }
  }
  @Override
  public void show() {
    fillRoots();
    if (directory==null)
      computeDir(defaultDir);
    else
      computeDir(directory);
    super.show();
  }
}
