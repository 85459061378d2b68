package com.lanvebex.portallauncher.webstarter.wizard;

//
// ..The Welcome page; simply uses the data of its WizardTextPage superclass
//

public class WizardWelcomePage extends WizardTextPage {
	/**
	 * Only the title is set here; everything else is inherited.
	 */
	public WizardWelcomePage(String readyTitle) {
		super(readyTitle);
	}
}
