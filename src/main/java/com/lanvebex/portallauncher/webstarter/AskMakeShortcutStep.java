/*
 * Builds, once per run, a wizard page with one yes/no entry asking whether to make a shortcut,
 * defaulting to yes. Each getPage call attaches a fresh listener holding the current installer and
 * install path. When the page changes, the listener chains the summary page with that path and the
 * entry's answer, then accepts the event.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardBooleanEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;

//////////////////////////////////////////////////////////////////////////////
// Step that asks whether to make a shortcut
//////////////////////////////////////////////////////////////////////////////
class AskMakeShortcutStep implements PageChangedListener {
  private Installer inst;
  String installDirPath = null;

  public AskMakeShortcutStep(Installer inst, String installDirPath) {
    this.inst = inst;
    this.installDirPath = installDirPath;
  }

/**
 * Shared by every call; built only on the first getPage, so later calls reuse the same page and
 * the answer the user already gave.
 */
private static WizardPage page = null;
  private static WizardBooleanEntry shortcutEntry;

  public static WizardPage getPage(Installer inst, String installPath) {
    if (page == null) {
      WizardInteriorPage page2 = new WizardInteriorPage(
        Language.getInstance().getMessage("3dcWiz.askshortcut.title"));
      shortcutEntry = new WizardBooleanEntry(null,
        Language.getInstance().getMessage("3dcWiz.askshortcut.entry.title"),
        Language.getInstance().getMessage("3dcWiz.askshortcut.entry.question"),
        true);
      shortcutEntry.setSummarizable(true);
      page2.addEntry(shortcutEntry);
      page = page2;
    } // end of if ()
   
    // Replaced on each call so the next-page choice uses the latest installer and path, not those
    // of the first call.
    page.setPageChangedListener(new AskMakeShortcutStep(inst, installPath));
    return page;
  }

  public void pageChanged(PageChangedEvent evt) {
    // Runs for any event type and reads the entry at that moment, so the summary gets whatever is
    // checked (true unless the user unchecked it).
    page.setNextPage(SummaryStep.getPage(inst, installDirPath, shortcutEntry.getValue()));
    evt.accept();
  }

} // end of class AskMakeShortcutStep
