package com.lanvebex.portallauncher.webstarter.wizard;

import com.lanvebex.portallauncher.webstarter.awt.Separator;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class  Wizard extends Panel implements ActionListener {
    Component icon;
    WizardPage firstPage;
    WizardPage curPage;
    

	Panel buttonsPanel;
    WizardRenderer pageRenderer;
    WizardExitListener exitListener;
    Font titleFont;
    Button nextBut;
    Button backBut;
    Button cancelBut;

    public static final String STD_NEXT_LBL = Language.getInstance().getWidgetString("wizard.NEXT");
    public static final String STD_BACK_LBL = Language.getInstance().getWidgetString("wizard.BACK");
    public static final String STD_CANCEL_LBL = Language.getInstance().getWidgetString("wizard.CANCEL");
    public static final String STD_FINISH_LBL = Language.getInstance().getWidgetString("wizard.FINISH");
    public static final String STD_PROCEED_LBL = Language.getInstance().getWidgetString("wizard.PROCEED");    
    
    private static final String NEXTID = "next";
    private static final String BACKID = "back";
    private static final String CANCELID = "cancel";
    private static final String FINISHID = "finish";


    // Page switching direction flag
    //
    public static final int SET = 0;
    public static final int PREV = 1;
    public static final int NEXT = 2;

    public Wizard(String title, Component icon) {
        this.icon = icon;
        setLayout(new BorderLayout());

        buttonsPanel = new Panel();
        buttonsPanel.setBackground(WizardRenderer.buttonBackground);
        add(buttonsPanel, BorderLayout.SOUTH);

        pageRenderer = new WizardRenderer(this);
        add(pageRenderer, BorderLayout.CENTER);

        Label l = new Label(" "+title);
        l.setBackground(WizardRenderer.titleBackground);
        l.setForeground(WizardRenderer.titleForeground);
        l.setFont(WizardRenderer.mainTitleFont);
        add(l, BorderLayout.NORTH);

        nextBut = new Button(STD_NEXT_LBL);
        nextBut.setName(NEXTID);

        backBut = new Button(STD_BACK_LBL);
        backBut.setName(BACKID);

        cancelBut = new Button(STD_CANCEL_LBL);
        cancelBut.setName(CANCELID);

        nextBut.setBackground(WizardRenderer.buttonBackground);
        nextBut.setForeground(WizardRenderer.buttonForeground);
        nextBut.setFont(WizardRenderer.buttonFont);

        backBut.setBackground(WizardRenderer.buttonBackground);
        backBut.setForeground(WizardRenderer.buttonForeground);
        backBut.setFont(WizardRenderer.buttonFont);

        cancelBut.setBackground(WizardRenderer.buttonBackground);
        cancelBut.setForeground(WizardRenderer.buttonForeground);
        cancelBut.setFont(WizardRenderer.buttonFont);

        nextBut.addActionListener(this);
        backBut.addActionListener(this);
        cancelBut.addActionListener(this);

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        buttonsPanel.setLayout(gridBag);

        // Separator spanning the three button columns
        //
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 3;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;

        Component sep = new Separator(1);
        sep.setBackground(WizardRenderer.buttonBackground);
        gridBag.setConstraints(sep, c);
        buttonsPanel.add(sep);

        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        gridBag.setConstraints(backBut, c);
        buttonsPanel.add(backBut);

        c.anchor = GridBagConstraints.CENTER;
        c.gridx++;
        c.weightx = 0.0;
        gridBag.setConstraints(nextBut, c);
        buttonsPanel.add(nextBut);

        c.anchor = GridBagConstraints.CENTER;
        c.gridx++;
        c.insets = new Insets(8,10,10,10);
        gridBag.setConstraints(cancelBut, c);
        buttonsPanel.add(cancelBut);

        validate();

    }

    public Component getIcon() {
        return(icon);
    }

    public void setFirstPage(WizardPage page) {
        firstPage = page;
    }
    public WizardPage getFirstPage() {
        return(firstPage);
    }

    public void run(WizardExitListener exitListener) {
        renderPage(firstPage, NEXT );
        this.exitListener = exitListener;
    }

    public void actionPerformed(ActionEvent evt) {
        String name = ((Component)evt.getSource()).getName();
        if (name.equals(NEXTID))
            next();
        else if (name.equals(BACKID))
            back();
        else if (name.equals(CANCELID))
            cancel();
        else if (name.equals(FINISHID))
            finish();
    }

    protected void next() {
        if (curPage.hasPageChangedListeners()) {
            PageChangedEvent e = new PageChangedEvent(this, curPage, 1);
            curPage.firePageChanged(e);
        }
        else
            setNextPage();
    }

    private void back() {
        if (curPage.hasPageChangedListeners()) {
            PageChangedEvent e = new PageChangedEvent(this, curPage, 0);
            curPage.firePageChanged(e);
        }
        else
            setPrevPage();
    }

    private void cancel() {
        removeAll();
        if (exitListener != null)
            exitListener.wizardExited(new WizardExitEvent(this, 1));
    }

    private void finish() {
        removeAll();
        if (exitListener != null)
            exitListener.wizardExited(new WizardExitEvent(this, 0));
    }

    protected void accept(PageChangedEvent e) {
        if (e.getType() == 1)
            setNextPage();
        else
            setPrevPage();
    }

    protected void refuse(PageChangedEvent e, String msg) {
        if (msg != null)
            Services.printNonAckMessage(0, msg);
    }

    protected void renderPage(WizardPage p, int direction) {
        curPage = p;
        backBut.setEnabled(p.getPreviousPage() != null);
        nextBut.setEnabled(true);
        nextBut.setLabel(p.getNextButtonLabel());
        if (p instanceof WizardWaitPage) {
            nextBut.setEnabled(false);
            backBut.setEnabled(false);
        }
        pageRenderer.render(p);
        validate();
        if (p instanceof WizardWaitPage) {
            if (direction == PREV)
                back();
            else
                next();
        }
    }

    private void setNextPage() {
        if (curPage.getNextPage() == null) {
            if (exitListener != null)
                exitListener.wizardExited(new WizardExitEvent(this, 0));
        }
        else
            renderPage(curPage.getNextPage(), NEXT);
    }

    private void setPrevPage() {
        if (curPage.getPreviousPage() != null)
            renderPage(curPage.getPreviousPage(), PREV);
    }

    public Object getInfo(String name) {
        return(null);
    }

    public WizardPage[] getPages() {
        Vector v = new Vector(1);
        WizardPage p = firstPage;
        while (p != null) {
            v.addElement(p);
            p = p.getNextPage();
        }
        WizardPage[] pages = new WizardPage[v.size()];
        v.copyInto(pages);
        return(pages);
    }
}
