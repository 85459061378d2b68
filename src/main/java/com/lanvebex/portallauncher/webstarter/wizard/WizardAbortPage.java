/*
 * Distinct WizardTextPage subtype with no added behavior; only its type sets it apart.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

public class WizardAbortPage extends WizardTextPage {
	public WizardAbortPage(String title)
	{
		super(title);
	}
}
