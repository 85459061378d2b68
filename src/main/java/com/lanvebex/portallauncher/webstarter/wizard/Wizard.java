/*
 * Builds the wizard frame: a title label at the top, a page renderer in the center and a bar with
 * Back, Next and Cancel at the bottom. Pages are linked through next and previous references
 * starting at firstPage. run stores the exit listener and renders the first page. Next and Back
 * either move at once or, when the current page has a listener, pass a PageChangedEvent to it; the
 * listener then calls accept, refuse or renderPage. Moving past the last page or pressing Cancel
 * reports a WizardExitEvent to the exit listener.
 */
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

public class Wizard extends Panel
  implements ActionListener
{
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

  /**
   * Resolved once when the class loads; STD_NEXT_LBL is also every WizardPage's default Next
   * label.
   */
  public static final String STD_NEXT_LBL = Language.getInstance().getWidgetString("wizard.NEXT");
  public static final String STD_BACK_LBL = Language.getInstance().getWidgetString("wizard.BACK");
  public static final String STD_CANCEL_LBL = Language.getInstance().getWidgetString("wizard.CANCEL");
  public static final String STD_FINISH_LBL = Language.getInstance().getWidgetString("wizard.FINISH");
  public static final String STD_PROCEED_LBL = Language.getInstance().getWidgetString("wizard.PROCEED");
  /**
   * Button names that actionPerformed dispatches on; the Next label changes per page, so labels
   * cannot be used.
   */
  private static final String NEXTID = "next";
  private static final String BACKID = "back";
  private static final String CANCELID = "cancel";
  private static final String FINISHID = "finish";
  /**
   * Direction passed to renderPage; only PREV versus anything else matters, and only for wait
   * pages.
   */
  public static final int SET = 0;
  public static final int PREV = 1;
  public static final int NEXT = 2;

  public Wizard(String title, Component icon)
  {
    this.icon = icon;

    setLayout(new BorderLayout());

    buttonsPanel = new Panel();
    buttonsPanel.setBackground(WizardRenderer.buttonBackground);

    this.add(buttonsPanel, "South");

    this.pageRenderer = new WizardRenderer(this);
    this.add(this.pageRenderer, "Center");

    Label titleLabel = new Label(" " + title);
    titleLabel.setBackground(WizardRenderer.titleBackground);
    titleLabel.setForeground(WizardRenderer.titleForeground);
    titleLabel.setFont(WizardRenderer.mainTitleFont);
    this.add(titleLabel, "North");

    this.nextBut = new Button(STD_NEXT_LBL);
    this.nextBut.setName(NEXTID);

    this.backBut = new Button(STD_BACK_LBL);
    this.backBut.setName(BACKID);

    this.cancelBut = new Button(STD_CANCEL_LBL);
    this.cancelBut.setName(CANCELID);

    this.nextBut.setBackground(WizardRenderer.buttonBackground);
    this.nextBut.setForeground(WizardRenderer.buttonForeground);
    this.nextBut.setFont(WizardRenderer.buttonFont);
    this.backBut.setBackground(WizardRenderer.buttonBackground);
    this.backBut.setForeground(WizardRenderer.buttonForeground);
    this.backBut.setFont(WizardRenderer.buttonFont);
    this.cancelBut.setBackground(WizardRenderer.buttonBackground);
    this.cancelBut.setForeground(WizardRenderer.buttonForeground);
    this.cancelBut.setFont(WizardRenderer.buttonFont);

    this.nextBut.addActionListener(this);
    this.backBut.addActionListener(this);
    this.cancelBut.addActionListener(this);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    buttonsPanel.setLayout(gridbag);

    Separator separator = new Separator(Separator.HORIZONTAL);
    separator.setBackground(WizardRenderer.buttonBackground);

    // Row 0 holds a separator spanning all three button columns and stretched horizontally.
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 3;
    c.weightx = 1.0D;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(separator, c);
    buttonsPanel.add(separator);
    // Reset so the buttons keep their natural size and each take a single cell.
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;

    c.gridy += 1;
    // Back takes all spare width and sits at its right edge, pushing the three buttons together at
    // the right.
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1.0D;
    gridbag.setConstraints(this.backBut, c);
    buttonsPanel.add(this.backBut);
    c.anchor = GridBagConstraints.CENTER;
    c.gridx += 1;
    c.weightx = 0.0D;
    gridbag.setConstraints(this.nextBut, c);
    buttonsPanel.add(this.nextBut);
    c.anchor = GridBagConstraints.CENTER;
    c.gridx += 1;
    // Only Cancel gets these insets, and they also set the row's top and bottom margins.
    c.insets = new Insets(8, 10, 10, 10);
    gridbag.setConstraints(this.cancelBut, c);
    buttonsPanel.add(this.cancelBut);

    validate();
  }

  public Component getIcon()
  {
    return this.icon;
  }

  public void setFirstPage(WizardPage page)
  {
    this.firstPage = page;
  }

  public WizardPage getFirstPage() {
    return this.firstPage;
  }
  
	/**
	 * firstPage must be set first, because renderPage reads the page's previous link and label
	 * straight away.
	 */
	public void run(WizardExitListener l)
	{
		exitListener = l;
		renderPage(firstPage, NEXT);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Casts the source to Component, so only the buttons registered in the constructor are
		// expected here.
		String name = ((Component) e.getSource()).getName();
		
		if (name.equals(NEXTID)) next();
		else if (name.equals(BACKID))  back();
		else if (name.equals(CANCELID)) cancel();
		else if (name.equals(FINISHID)) finish();
	}
	
	// Page manipulation
	protected void next()
	{
		// With a listener the move waits for it to call accept, refuse or setPage on the event;
		// without one the wizard moves at once.
		if (curPage.hasPageChangedListeners())
			curPage.firePageChanged(new PageChangedEvent(this, curPage, PageChangedEvent.NEXT));
		else 
			setNextPage();
	}
	
	private void back()
	{
		if (curPage.hasPageChangedListeners())
			curPage.firePageChanged(new PageChangedEvent(this, curPage, PageChangedEvent.BACK));
		else 
			setPrevPage();
	}
	
	private void cancel()
	{
		// Removes every child, including the title, pages and buttons, before telling the
		// listener, so nothing is shown afterwards.
		removeAll();
		if (exitListener != null)
			exitListener.wizardExited(new WizardExitEvent(this, WizardExitEvent.CANCEL));
	}
	
	private void finish()
	{
		removeAll();
		if (exitListener != null)
			exitListener.wizardExited(new WizardExitEvent(this, WizardExitEvent.FINISH));
	}
	
	protected void accept(PageChangedEvent evt)
	{
		// Any type other than NEXT is handled as a move back.
		if (evt.getType() == PageChangedEvent.NEXT)
			setNextPage();
		else
			setPrevPage();
	}
	
	protected void refuse(PageChangedEvent evt, String error)
	{
		// A null error refuses silently; either way the current page stays shown.
		if (error == null)
			return;
		Services.printNonAckMessage(Services.WARNING_MESSAGE, error);
	}
	
	protected void renderPage(WizardPage page, int evtType)
	{
		// Set first, because next(), back() and the listener's event all read curPage.
		curPage = page;
		
		// Back is enabled only when the page has a previous link, so the first page and pages
		// added with link false cannot go back.
		backBut.setEnabled(curPage.getPreviousPage() != null);
		nextBut.setEnabled(true);
		// Each page can give its own label, such as the finish text on the last page.
		nextBut.setLabel(page.getNextButtonLabel());
		
		// A wait page allows no user navigation; it moves on by itself below.
		if (page instanceof WizardWaitPage)
		{
			nextBut.setEnabled(false);
			backBut.setEnabled(false);
		}
		
		pageRenderer.render(curPage);
		validate();
		
		// After a wait page is shown, the wizard keeps moving the same way: arriving by Back calls
		// back() again, and arriving by Next or SET calls next(). If the page has a listener, that
		// listener decides when the move happens.
		if (curPage instanceof WizardWaitPage)
		{
			if (evtType == PREV)
				back();
			else
				next();
		}
	}
	
	private void setNextPage()
	{
		// Last page - exit the wizard as finished
		if (curPage.getNextPage() == null)
		{
			// Unlike finish(), this leaves the components in place before reporting FINISH.
			if (exitListener != null)
				exitListener.wizardExited(new WizardExitEvent(this, WizardExitEvent.FINISH));
		}
		else
			renderPage(curPage.getNextPage(), NEXT);
	}
	
	private void setPrevPage()
	{
		// On a page with no previous link nothing happens.
		if (curPage.getPreviousPage() != null)
			renderPage(curPage.getPreviousPage(), PREV);
	}


  public Object getInfo(String key)
  {
	return null;
  }
  
  public WizardPage[] getPages()
  {
	// Follows only next links from firstPage, giving pages in forward order; with no first page
	// the array is empty.
	Vector pages = new Vector(1);
	WizardPage p = firstPage;
	while (p != null)
	{
		pages.addElement(p);
		p = p.getNextPage();
	}
	WizardPage[] result = new WizardPage[pages.size()];
	pages.copyInto(result);
	return result;
  }
}
