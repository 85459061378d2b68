/*
 * Last wizard page, asking whether to launch the installed application, with yes as default and
 * the Next button relabelled as Finish. It is built once, and each getPage call attaches a
 * listener holding the install whose start file is run. On NEXT with yes checked, the listener
 * runs that file as a command and only traces a message if it fails. The event is accepted in
 * every case, so a failed launch never blocks finishing the wizard.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardBooleanEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;

//////////////////////////////////////////////////////////////////////////////
// Step that asks whether to start the app or not
//////////////////////////////////////////////////////////////////////////////
class AskStartStep implements PageChangedListener {
  private Installer inst;
  private PortalInstall install;

  public AskStartStep(Installer inst, PortalInstall install) {
    this.inst = inst;
    this.install = install;
  }

  private static WizardPage page = null;
  private static WizardBooleanEntry startEntry;

  public static WizardPage getPage(Installer inst, PortalInstall install) {
    if (page == null) {
      WizardInteriorPage page2 = new WizardInteriorPage(
        Language.getInstance().getMessage("3dcWiz.askstart.title"));
      startEntry = new WizardBooleanEntry(null,
        Language.getInstance().getMessage("3dcWiz.askstart.entry.title"),
        Language.getInstance().getMessage("3dcWiz.askstart.entry.question"),
        true);
      page2.addEntry(startEntry);
      // Marks this as the final page by using the standard finish label instead of Next.
      page2.setNextButtonLabel(Wizard.STD_FINISH_LBL);
      page = page2;
    } // end of if ()

    page.setPageChangedListener(new AskStartStep(inst, install));
    return page;
  }

  public void pageChanged(PageChangedEvent evt) {
    if (evt.getType() == PageChangedEvent.NEXT) {
      if (startEntry.getValue()) {
        // The command array holds only the start file path, with no arguments; a false return is
        // only traced, not shown to the user.
        if (!Services.executeCommand(new String[] { install.startFile.getPath() },
                                     false, true)) {
          Services.trace("Couldn't start ENOVIA Portal Portal");
        } // end of if ()
      } // end of if ()      
    } // end of if ()
    evt.accept();
  }

} // end of class AskStartStep
