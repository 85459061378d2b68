/*
 * Supplies the wizard's completion page, built once and cached in a static field. Each call
 * relinks that page's next step to the install step, so the latest installer, directory and
 * shortcut choice are used.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardCompletionPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;

class SummaryStep
{
	public static WizardPage page = null;

	public static WizardPage getPage(Installer installer, String installDirPath, boolean makeShortcut)
	{
		// Only the first call builds the page, so its texts and button label are fixed from then
		// on.
		if (page == null)
		{
			// Creates the wizard page
			WizardCompletionPage completionPage = new WizardCompletionPage(Language.getInstance().getMessage("3dcWiz.summary.title"));
			completionPage.setText(Language.getInstance().getMessage("3dcWiz.summary.text"));
			completionPage.setBackPageNote(Language.getInstance().getMessage("3dcWiz.summary.note"));
			completionPage.setNextButtonLabel(Wizard.STD_PROCEED_LBL);
			page = completionPage;
		}

		// Sets page's child
		page.setNextPage(DoInstallStep.getPage(installer,installDirPath,makeShortcut));
		return page;
	}
}
