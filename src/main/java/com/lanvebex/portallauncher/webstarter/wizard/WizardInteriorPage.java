/*
 * Page that keeps an ordered list of entries, duplicates included. getEntries copies them into a
 * new array in insertion order, so later additions leave an array already returned unchanged.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.util.Vector;

public class WizardInteriorPage extends WizardPage {
	private String title;
	private Vector entryList = new Vector();
	
	public WizardInteriorPage(String title)
	{
		super(title);
	}
	
	public void addEntry(WizardEntry e)
	{
		entryList.addElement(e);
	}
	
	public WizardEntry[] getEntries()
	{
		WizardEntry[] entries = new WizardEntry[entryList.size()];
		entryList.copyInto(entries);
		return entries;
	}
}
