/*
 * Asks, when an install of the same version already exists, whether to reinstall or keep it. The
 * page is built once with an entry defaulting to no, and each getPage call hooks a new listener
 * holding the installer and previous install. On NEXT, yes routes to the install-directory page.
 * No pushes the current startup parameters into the previous install and jumps straight to the
 * start prompt, skipping directory choice and install.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardBooleanEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;

//////////////////////////////////////////////////////////////////////////////
// Step that asks whether to reinstall over the previous install or not
//////////////////////////////////////////////////////////////////////////////
public class AskReinstallStep implements PageChangedListener {
  private PortalInstall prevInstall;
  private Installer inst;

  public AskReinstallStep(Installer inst, PortalInstall prevInstall) {
    this.inst = inst;
    this.prevInstall = prevInstall;
  }

  private static WizardPage page = null;
  private static WizardBooleanEntry reinstallEntry;

  public static WizardPage getPage(Installer inst, PortalInstall prevInstall) {
    if (page == null) {
      WizardInteriorPage page2 = new WizardInteriorPage(
        Language.getInstance().getMessage("3dcWiz.askreinstall.title"));
      // The title embeds the previous install's directory, but only the one from the first call,
      // since later calls reuse the page already built.
      reinstallEntry = new WizardBooleanEntry(null,
        Language.getInstance().getMessageParam("3dcWiz.askreinstall.entry.title",
                                               prevInstall.installDir.getPath()),
        Language.getInstance().getMessage("3dcWiz.askreinstall.entry.question"),
        false);
      page2.addEntry(reinstallEntry);
      page = page2;
    } // end of if ()
   
    page.setPageChangedListener(new AskReinstallStep(inst, prevInstall));
    return page;
  }

  public void pageChanged(PageChangedEvent evt) {
    // Only NEXT changes the next page; other event types are simply accepted.
    if (evt.getType() == PageChangedEvent.NEXT) {
      if (reinstallEntry.getValue()) {
        page.setNextPage(GetInstallInfoStep.getPage(inst));
      }
      else {
        // Update any new startup parameter
        prevInstall.updateInstallParams(inst.portalParams);

        // Passes false as the second argument, as DoInstallStep does when it chains the same start
        // page.
        page.setNextPage(AskStartStep.getPage(inst, prevInstall), false);
      } // end of else
    } // end of if ()
    evt.accept();
  }

} // end of class AskReinstallStep
