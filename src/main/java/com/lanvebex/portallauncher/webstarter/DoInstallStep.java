/*
 * Wait page that runs the actual install when the wizard leaves it. The listener takes the JVM
 * found by InfoGatherer and has the installer install into the chosen directory. It then registers
 * the result with InfoGatherer, including the shortcut choice, start file and icon, and chains the
 * start prompt. If no JVM is found or the install returns null, it returns without accepting the
 * event. The page is built once, and each getPage call attaches a listener with the latest
 * directory and shortcut choice.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardWaitPage;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;

//////////////////////////////////////////////////////////////////////////////
// Step that performs the install and registers it
//////////////////////////////////////////////////////////////////////////////
class DoInstallStep implements PageChangedListener {
  private Installer inst;
  private String installDirPath;
  private boolean makeShortcut;

  public DoInstallStep(Installer inst, String installDirPath, boolean makeShortcut) {
    this.inst = inst;
    this.installDirPath = installDirPath;
    this.makeShortcut = makeShortcut;
  }

  private static WizardPage page = null;

  public static WizardPage getPage(Installer inst, String installDirPath, boolean makeShortcut) {
    if (page == null) {
      WizardWaitPage page2 = new WizardWaitPage(
        Language.getInstance().getMessage("3dcWiz.doinstall.title"));
      page2.setText(Language.getInstance().getMessage("3dcWiz.doinstall.text"));
      page = page2;
    } // end of if ()
   
    page.setPageChangedListener(new DoInstallStep(inst, installDirPath, makeShortcut));
    return page;
  }

  public void pageChanged(PageChangedEvent evt) {
    // The path is the one chosen in the directory step and carried through the summary step.
    File installDir = SecurityCalls.getInstance().newFile(installDirPath);
    
    JVMInstall jvmInstall = InfoGatherer.getInstance().getJVMInstall();
    if (jvmInstall == null) {
      // No JVM found: leave the event unaccepted
      return;
    } // end of if ()
    
    // Uses the installer's versionID, the same value FindPreviousInstallStep compares against an
    // existing install.
    PortalInstall install = inst.doInstall(installDir, jvmInstall, inst.versionID);
    if (install == null) {
      // Install failed: leave the event unaccepted
      return;
    } // end of if ()

    // Always false here, so the registration never records that option.
    boolean shellSelected = false;
    String appName = Language.getInstance().getMessage("shortcut_name");
    InfoGatherer.getInstance().registerOfficialInstall(inst.versionID, installDir.getPath(),
                                                       makeShortcut, shellSelected,
                                                       appName,
                                                       install.startFile.getPath(),
                                                       install.iconPath);
    // Reached only after a successful install and registration, so the start page always gets a
    // non-null install.
    page.setNextPage(AskStartStep.getPage(inst, install), false);

    evt.accept();
  }
} // end of class DoInstallStep
