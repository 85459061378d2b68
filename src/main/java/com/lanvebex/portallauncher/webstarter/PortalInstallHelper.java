/*
 * Offers two ways to run the portal installer: a direct install-and-launch that builds an
 * Installer and hands it the choice flags, and a wizard whose welcome page chains to the
 * previous-install lookup step. createWizard stores its choice flags and supposed install
 * directories in static fields before building any page, so they become class-wide state that
 * every later call overwrites.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardWelcomePage;

import java.awt.Color;
import java.util.Properties;

class PortalInstallHelper
{
	/**
	 * Written only by createWizard; static, so one value is shared by all wizards in the class.
	 */
	static boolean allowChooseJVM;
	static String supposedInstallDirs;
	static boolean allowChooseInstallDir;

	// specific version of autoInstallAndLaunch()
	public static void autoInstallAndLaunch(String codebase, Properties portalParameters,
		String allowedJvms, String jvmSupposedLocation, boolean allowChooseJVM,
		String tempSupposedLocation, boolean allowChooseInstallDir) throws JVMNotFoundException, InstallException
	{
		// The JVM constraints go to the Installer constructor, while the choice flags and temp
		// location go to the call below.
		Installer installer = new Installer(codebase, true, portalParameters, allowedJvms, jvmSupposedLocation);
		installer.autoInstallAndLaunch(allowChooseJVM, tempSupposedLocation, allowChooseInstallDir);
	}

	//  specific version of createWizard()
	public static Wizard createWizard(String codebase, Properties portalParameters,
		String allowedJvms, String jvmSupposedLocation, boolean allowChooseJVM,
		String supposedInstallDirs, boolean allowChooseInstallDir)
	{
		// Stored before the page chain is built, since the next-page call below receives none of
		// these three values.
		PortalInstallHelper.allowChooseJVM = allowChooseJVM;
		PortalInstallHelper.supposedInstallDirs = supposedInstallDirs;
		PortalInstallHelper.allowChooseInstallDir = allowChooseInstallDir;

		// Creates the left icon
		BoxesIcon icon = new BoxesIcon();
		// The dark shade fills three rectangles and the light shade only the last one.
		Color darkColor = new Color(163, 196, 229);
		Color lightColor = new Color(200, 218, 240);
		icon.addRect(0, 0, 11, 49, darkColor);
		icon.addRect(35, 0, 46, 49, darkColor);
		icon.addRect(11, 0, 35, 10, darkColor);
		icon.addRect(15, 14, 31, 49, lightColor);

		//	Creates the wizard dialog
		Wizard wizard = new Wizard(Language.getInstance().getMessage("3dcWiz.title"), icon);

		// Creates the welcome page
		WizardWelcomePage welcomePage = new WizardWelcomePage(Language.getInstance().getMessage("3dcWiz.welcomepage.title"));
		welcomePage.setText(Language.getInstance().getMessage("3dcWiz.welcomepage.text"));
		welcomePage.setBackPageNote(Language.getInstance().getMessage("3dcWiz.welcomepage.note"));

		// sets the welcome page first child's page
		welcomePage.setNextPage(FindPreviousInstallStep.getPage(codebase, portalParameters, allowedJvms,jvmSupposedLocation));

		//sets the welcome page to the wizard dialog's default page
		wizard.setFirstPage(welcomePage);

		return wizard;
	}
}
