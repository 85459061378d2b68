/*
 * Chooses and checks the install directory. On the first getPage it picks a default base, either
 * the first semicolon-separated supposed directory that passes Installer.isValidTemp after
 * environment-variable replacement, or else the user's home, and appends the localized install
 * directory name. When choosing is allowed the entry is editable; otherwise it is shown read-only.
 * On page change with choosing allowed, it reads the entry, creates a missing directory after
 * confirmation or asks before using a non-empty one, and refuses the event on failure or decline.
 * It then chains the shortcut question on Windows, or else the summary with no shortcut.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardDirectoryEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.util.StringTokenizer;

//////////////////////////////////////////////////////////////////////////////
// Step that asks for the install directory
//////////////////////////////////////////////////////////////////////////////
class GetInstallInfoStep implements PageChangedListener {
  private Installer inst;

  public GetInstallInfoStep(Installer inst) {
    this.inst = inst;
  }

  private static WizardPage page = null;
  private static WizardDirectoryEntry installDirEntry;
  /**
   * Static so pageChanged and later getPage calls see it; set when the page is built and
   * overwritten from the entry on each page change when choosing is allowed.
   */
  private static String installDirPath = null;

  public static WizardPage getPage(Installer inst) {
    if (page == null) {
      // Try to get a valid default directory, if at all possible
      String installDirDefault = null;

      if (PortalInstallHelper.supposedInstallDirs != null) {
        // With "A;B", if A fails isValidTemp and B passes, B becomes the default; StringTokenizer
        // skips empty tokens between separators.
        StringTokenizer st = new StringTokenizer(PortalInstallHelper.supposedInstallDirs, ";");
        while (st.hasMoreTokens()) {
          String temp = st.nextToken();
          temp = InfoGatherer.getInstance().replaceEnvVar(temp);
          if (Installer.isValidTemp(temp)) {
            installDirDefault = temp;
            break;
          } // end of if ()
        } // end of while ()
      } // end of if ()

      // Used when the list is null or no token passed isValidTemp.
      if (installDirDefault == null) {
        installDirDefault = SecurityCalls.getInstance().getSystemProperty("user.home");
      } // end of if ()

      if (PortalInstallHelper.allowChooseInstallDir) {
        // Adds a separator only when the base lacks one: with "/" as separator, "/home/u" and
        // "/home/u/" both become "/home/u/" followed by the name.
        installDirPath = installDirDefault +
          (installDirDefault.endsWith(File.separator) ? "" : File.separator) +
          Language.getInstance().getMessage("install_dir_name");
        
        WizardInteriorPage page2 = new WizardInteriorPage(
          Language.getInstance().getMessage("3dcWiz.askinstalldir.title"));
        installDirEntry = new WizardDirectoryEntry(null,
          Language.getInstance().getMessage("3dcWiz.askinstalldir.entry.title"),
          Language.getInstance().getMessage("3dcWiz.askinstalldir.entry.question"),
          installDirPath);
        installDirEntry.setSummarizable(true);
        page2.addEntry(installDirEntry);
        page = page2;
      } else {
        if (Installer.isValidTemp(installDirDefault)) {
          // User doesn't need to choose the dest dir
          installDirPath = installDirDefault +
            File.separator +
            Language.getInstance().getMessage("install_dir_name");

          WizardInteriorPage page2 = new WizardInteriorPage(
            Language.getInstance().getMessage("3dcWiz.askinstalldir.title"));
          installDirEntry = new WizardDirectoryEntry(null,
                                                     Language.getInstance().getMessage("3dcWiz.askinstalldir.entry.title"),
                                                     Language.getInstance().getMessage("3dcWiz.askinstalldir.entry.question"),
                                                     installDirPath);
          // Read-only and, unlike the editable entry, not marked summarizable.
          installDirEntry.setEditable(false);
          page2.addEntry(installDirEntry);
          page = page2;
        } // end of if ()
      } // end of if ()
    } // end of if ()
   
    page.setPageChangedListener(new GetInstallInfoStep(inst));
    return page;
  }

  public void pageChanged(PageChangedEvent evt) {
    // When choosing is not allowed, the path computed at build time is used as is, with no
    // existence or emptiness check.
    if (PortalInstallHelper.allowChooseInstallDir) {
      installDirPath = installDirEntry.getValue();
      File installDir = SecurityCalls.getInstance().newFile(installDirPath);
      // A null from SecurityCalls.newFile is treated as an invalid path.
      if (installDir == null) {
        evt.refuse(Language.getInstance().getMessage("invalid_dir"));
        return; // Refuse
      } // end of if ()

      if (!installDir.exists()) {
        // Dir not here, can I create it?
        if (Services.askConfirmation(Services.INFO_MESSAGE,
                                     Language.getInstance().getMessage("confirm_dir_creation"))) {
          // mkdirs also creates missing parents; false means creation failed, and the user sees
          // the localized reason.
          if(!installDir.mkdirs()) {
            evt.refuse(Language.getInstance().getMessage("dir_not_created"));
            return; // Refuse
          } // end of if ()      
        }
        else {
          // The user declined, so the refusal carries no message.
          evt.refuse(null);
          return;
        } // end of else
      }
      else {
        // WARNING: this code checks that:
        // 1/ the directory to use is already here
        // 2/ there are some files in it
        String[] contents = installDir.list();
        // list() returns null for a non-directory or on an I/O error, and in that case, as with an
        // empty directory, no overwrite prompt is shown.
        if (contents != null && contents.length > 0 &&
            !Services.askConfirmation(Services.INFO_MESSAGE,
                                      Language.getInstance().getMessage("confirm_dir_overwrite"))) {
          evt.refuse(null);
          return;
        } // end of if ()
      }
    } // end of if ()
    
    // The shortcut question is offered only on Windows; other systems go straight to the summary
    // with no shortcut.
    if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS) {
      page.setNextPage(AskMakeShortcutStep.getPage(inst, installDirPath));
    }
    else {
      page.setNextPage(SummaryStep.getPage(inst, installDirPath, false));
    } // end of else

    evt.accept();
  }

} // end of class GetInstallInfoStep
