/*
 * Node in a chain of pages: each page knows its next page and, when linked, its previous one. It
 * also holds a title, a Next button label and at most one page-change listener that Wizard
 * consults before moving.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

public class WizardPage
{
	private String title;
	private String nextButtonLabel = Wizard.STD_NEXT_LBL;
	private PageChangedListener listener;
	private WizardPage nextPage;
	/**
	 * Package-private so that setNextPage on the preceding page can set or clear it.
	 */
	WizardPage prevPage;
	
	public WizardPage(String title)
	{
		this.title = title;
	}
	
	public void setNextPage(WizardPage p, boolean link)
	{
		// Replacing the next page first clears the old next page's back link so it no longer
		// points here.
		if (nextPage != null)
			nextPage.prevPage = null;
		nextPage = p;
		// With link false the new page's existing previous link is left as is, so Back on it need
		// not return here.
		if (link && nextPage != null)
			nextPage.prevPage = this;
	}
	
	public void setNextPage(WizardPage p)
	{
		setNextPage(p, true);
	}
	
	public WizardPage getNextPage()
	{
		return nextPage;
	}
	
	public WizardPage getPreviousPage()
	{
		return prevPage;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setNextButtonLabel(String nextButtonLabel)
	{
		this.nextButtonLabel = nextButtonLabel;
	}

	public String getNextButtonLabel()
	{
		return nextButtonLabel;
	}
	/**
	 * Only one listener is kept; another call replaces it, and null removes it.
	 */
	public void setPageChangedListener(PageChangedListener l)
	{
		listener = l;
	}
	
	public boolean hasPageChangedListeners()
	{
		return listener != null;
	}
	
	public void firePageChanged(PageChangedEvent evt)
	{
		if (listener == null)
			return;
		listener.pageChanged(evt);
	}
}
