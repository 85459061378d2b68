package com.lanvebex.portallauncher.webstarter.wizard;

//
// ..A text page shown while waiting
//

public class WizardWaitPage extends WizardTextPage {
	/**
	 * Adds nothing to WizardTextPage beyond passing the title up.
	 */
	public WizardWaitPage(String readyTitle) {
		super(readyTitle);
	}
}
