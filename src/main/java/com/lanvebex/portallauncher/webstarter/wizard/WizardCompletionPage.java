/*
 * Distinct WizardTextPage subtype with no added behavior; only its type sets it apart.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

public class WizardCompletionPage extends WizardTextPage {
	public WizardCompletionPage(String title)
	{
		super(title);
	}
}
