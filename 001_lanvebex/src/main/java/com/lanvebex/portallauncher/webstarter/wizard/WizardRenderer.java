package com.lanvebex.portallauncher.webstarter.wizard;

import com.lanvebex.portallauncher.webstarter.awt.Separator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * Renders wizard pages. Two values are used from type Wizard:
 * <li> wizard icon
 * <li> first page
 */
public class WizardRenderer extends Panel {
    public static final Color titleBackground = new Color(28, 113, 238);
    public static final Color titleForeground = Color.white;

    public static final Color buttonBackground = new Color(236, 233, 216);
    public static final Color buttonForeground = Color.black;

    public static final Color pageBackground = Color.white;
    public static final Color pageForeground = Color.black;

    public static final Color leftPanelColor = Color.blue;

    public static final Font mainTitleFont = new Font("Helvetica", Font.BOLD, 14);
    public static final Font pageTitleFont = new Font("Helvetica", Font.BOLD, 16);
    public static final Font pageEntryNameFont = new Font("Helvetica", Font.BOLD, 12);
    public static final Font pageTextFont = new Font("Helvetica", Font.PLAIN, 12);

    public static final Font backpageNoteFont = new Font("Helvetica", Font.PLAIN, 10);

    public static final Font buttonFont = new Font("Helvetica", Font.PLAIN, 12);

    private static Insets nullInsets = new Insets(0,0,0,0);
    private static Insets leftPanelInsets = nullInsets;
    private static Insets titleInsets = new Insets(4, 15, 10, 0);
    private static Insets textInsets = new Insets(0, 25, 0, 0);


    public static final Color topColorScale = new Color(50, 55, 136);
    public static final Color middleColorScale = new Color(175, 178, 233);
    public static final Color bottomColorScale = new Color(57, 63, 141);

    private Wizard wizard;

    public WizardRenderer(Wizard wizard) {
        this.wizard = wizard;
    }

    public void render(WizardPage page) {
        removeAll();

        if (page instanceof WizardTextPage)  renderTextPage((WizardTextPage)page);
        if (page instanceof WizardInteriorPage)  renderInteriorPage((WizardInteriorPage)page);
    }

    private void renderInteriorPage(WizardInteriorPage page) {
        setBackground(buttonBackground);
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridBag);

        TitlePanel titlePanel = new TitlePanel();
        titlePanel.setBackground(pageBackground);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        gridBag.setConstraints(titlePanel, c);
        add(titlePanel);

        // Title
        //
        c.gridy++;
        Label l = new Label(page.getTitle());
        l.setForeground(pageForeground);
        l.setFont(pageTitleFont);

        GridBagLayout bl = new GridBagLayout();
        GridBagConstraints bc = new GridBagConstraints();
        titlePanel.setLayout(bl);
        bc.gridx = 0;
        bc.gridy = 0;
        bc.insets = new Insets(0,10,0,0);
        bc.fill = GridBagConstraints.NONE;
        bc.weightx = 1.0;
        bc.anchor = GridBagConstraints.WEST;
        bl.setConstraints(l, bc);
        titlePanel.add(l);
        bc.insets = new Insets(6,6,6,6);
        bc.anchor = GridBagConstraints.EAST;
        bc.gridx++;
        Component icon = wizard.getIcon();
        bl.setConstraints(icon, bc);
        titlePanel.add(icon);

        Component sep = new Separator(1);
        sep.setBackground(buttonBackground);
        c.weighty = 0.0;
        gridBag.setConstraints(sep, c);
        add(sep);
        c.gridy++;

        c.weightx = 0.0;
        c.weighty = 0.0;

        Insets eNameInsets = new Insets(4, 15, 0, 0);
        Insets questionInsets = new Insets(0, 25, 0, 0);
        Insets editorInsets = new Insets(0, 25, 10, 0);
        Insets paddedEntryInsets = new Insets(10,0,10,0);

        WizardEntry[] entries = page.getEntries();
        for (int i = 0; i < entries.length; i++) {
            c.fill = GridBagConstraints.NONE;
            c.insets = eNameInsets;
            l = new Label(entries[i].getName());
            l.setFont(pageEntryNameFont);
            gridBag.setConstraints(l, c);
            add(l);

            c.gridy++;
            c.insets = questionInsets;
            l = new Label(entries[i].getQuestion());
            l.setFont(pageTextFont);
            gridBag.setConstraints(l, c);
            add(l);
            c.gridy++;

            c.insets = editorInsets;
            Component editorComp = entries[i].getEditor();
	    gridBag.setConstraints(editorComp, c);
	    add(editorComp);
	    c.gridy++;
        }

        // Add spacer label that will take up the extra space
        //
        Label spacerLabel = new Label();
        c.weighty = 1.0;
        c.fill = GridBagConstraints.VERTICAL;
        gridBag.setConstraints(spacerLabel, c);
        add(spacerLabel);
        c.gridy++;
    }

    private void renderTextPage(WizardTextPage page) {
        setBackground(pageBackground);
        setForeground(pageForeground);

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridBag);

        ScaleColorPanel scalePanel = new ScaleColorPanel();
        scalePanel.setPreferredSize(new Dimension(150, 250));
        scalePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 20));
        Component icon = wizard.getIcon();
        scalePanel.add(icon);

        c.anchor = GridBagConstraints.NORTHWEST;

        c.insets = leftPanelInsets;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.VERTICAL;
        gridBag.setConstraints(scalePanel, c);
        add(scalePanel);

        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridheight = 1;
        c.gridwidth = 2;
        Label l = new Label(page.getTitle());
        l.setForeground(pageForeground);
        l.setFont(pageTitleFont);
        c.insets = titleInsets;
        gridBag.setConstraints(l, c);
        add(l);
        c.gridy++;

        // Fill in any desc
        //
        c.insets = textInsets;
        StringTokenizer st = new StringTokenizer(page.getText(), "\n");
        while (st.hasMoreTokens()) {
            l = new Label(st.nextToken());
            l.setForeground(pageForeground);
            l.setFont(pageTextFont);
            gridBag.setConstraints(l, c);
            add(l);
            c.gridy++;
        }

        // If its the completion page, gather data from previous fields
        // to display in personalized list.
        //
        if ((page instanceof WizardCompletionPage)) {
            c.gridwidth = 1;
            WizardPage prevPage = wizard.getFirstPage();
            while ((prevPage != null) && (prevPage != page)) {
                if ((prevPage instanceof WizardInteriorPage)) {
                    WizardEntry[] entries = ((WizardInteriorPage)prevPage).getEntries();
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].isSummarizable()) {
                            Label lName = new Label(entries[i].getName() + ": ");
                            Label lDisp = new Label(entries[i].getDisplayableValue());
                            c.gridx = 1;
                            c.weightx = 0.0;
                            gridBag.setConstraints(lName, c);
                            add(lName);
                            c.weightx = 1.0;
                            c.gridx = 2;
                            gridBag.setConstraints(lDisp, c);
                            add(lDisp);

                            c.gridy++;
                        }
                    }
                }
                prevPage = prevPage.getNextPage();
            }
        }

        // Add spacer label that will take up the extra space
        //
        Label spacerLabel = new Label();
        c.insets = nullInsets;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.VERTICAL;
        gridBag.setConstraints(spacerLabel, c);
        add(spacerLabel);
        c.gridy++;

        // Add any note to appear on the back page
        //
        if (page.getBackPageNote() != null) {
            Label lNote = new Label(page.getBackPageNote());
            lNote.setForeground(pageForeground);
            lNote.setFont(backpageNoteFont);
            c.weighty = 0.0;
            c.gridx = 1;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.SOUTHWEST;   // Put note at bottom near buttons
            c.fill = GridBagConstraints.NONE;
            gridBag.setConstraints(lNote, c);
            add(lNote);
            c.gridy++;
        }
    }
}
