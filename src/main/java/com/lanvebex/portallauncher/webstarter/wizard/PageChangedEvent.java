/*
 * Event a page's listener gets when Next or Back is pressed, with the page as source. The listener
 * settles it once by calling accept, refuse or setPage, which call back into the wizard.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.util.EventObject;

public class PageChangedEvent extends EventObject
{
	private Wizard wiz;
	private int type;
	public static final int BACK = 0;
	public static final int NEXT = 1;
	
	public PageChangedEvent(Wizard w, WizardPage p, int type)
	{
		super(p);
		wiz = w;
		this.type = type;
	}
	
	public Wizard getWizard()
	{
		return wiz;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void accept()
	{
		if (wiz == null)
			return;
		wiz.accept(this);
		// Clearing the wizard reference makes any later accept, refuse or setPage on this event do
		// nothing.
		wiz = null;
	}
	
	public void refuse(String error)
	{
		if (wiz == null)
			return;
		wiz.refuse(this, error);
		wiz = null;
	}
	
	public void setPage(WizardPage p)
	{
		if (wiz == null)
			return;
		wiz.renderPage(p, Wizard.SET);
		wiz = null;
	}
}
