/*
 * First wizard page, shown as a wait page, that decides which branch the install takes. When the
 * page changes, it builds the Installer from the codebase, parameters and JVM settings. It then
 * has InfoGatherer look up a previous install for that version, expand variables in the supposed
 * install directories and return the previous install's directory. If that directory yields an
 * install whose version equals the installer's, the reinstall question follows; otherwise the
 * install-directory page does. The event is accepted on both paths.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardWaitPage;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.util.Properties;

//////////////////////////////////////////////////////////////////////////////
// Step that sends back the parameters to find the previous install
//////////////////////////////////////////////////////////////////////////////
class FindPreviousInstallStep implements PageChangedListener {
  /**
   * Only stored here and handed to the Installer built in pageChanged; nothing else reads them.
   */
  String codebase;
  Properties portalParams;
  String allowedJVMsList;
  String supposedJVM;

  public FindPreviousInstallStep(String codebase, Properties portalParams,
                                 String allowedJVMsList,
                                 String supposedJVM) {
    this.codebase = codebase;
    this.portalParams = portalParams;
    this.allowedJVMsList = allowedJVMsList;
    this.supposedJVM = supposedJVM;
  }

  private static WizardPage page = null;

  public static WizardPage getPage(String codebase, Properties portalParams,
                                   String allowedJVMsList,
                                   String supposedJVM) {
    if (page == null) {
      WizardWaitPage page2 = new WizardWaitPage(
        Language.getInstance().getMessage("3dcWiz.welcomepage.title"));
      page2.setText(Language.getInstance().getMessage("3dcWiz.welcomepage.text"));
      page = page2;
    } // end of if ()
   
    page.setPageChangedListener(new FindPreviousInstallStep(codebase, portalParams, allowedJVMsList, supposedJVM));
    return page;
  }

  public void pageChanged(PageChangedEvent evt) {
    // Create an installer to get the needed information.
    Installer inst = new Installer(codebase, false, portalParams, allowedJVMsList,
                                   supposedJVM);

    // Find if a previous install exists
    InfoGatherer.getInstance().findPreviousInstall(inst.versionID);

    // Runs before GetInstallInfoStep.getPage, which replaces environment variables in the same
    // directory list through InfoGatherer.
    InfoGatherer.getInstance().parseForVars(PortalInstallHelper.supposedInstallDirs);

    // Ask previous install first (if any)
    String prevInstallParam =
      InfoGatherer.getInstance().getPreviousInstallParam("install");
    PortalInstall prevInstall = null;
    if (prevInstallParam != null) {
      File installDir = SecurityCalls.getInstance().newFile(prevInstallParam);
      prevInstall = PortalInstall.getPreviousInstall(installDir);
      // Version match is exact string equality. A null install or a null version falls through to
      // a fresh install, as does a previous version "5" against a current "6".
      if (prevInstall != null &&
          prevInstall.version != null &&
          prevInstall.version.equals(inst.versionID)) {
        page.setNextPage(AskReinstallStep.getPage(inst, prevInstall));
        evt.accept();
        return;
      } // end of if ()
    } // end of if ()

    // No previous install, or it's not compatible, go begin the real install
    page.setNextPage(GetInstallInfoStep.getPage(inst));
    evt.accept();
  }

} // end of class FindPreviousInstallStep
