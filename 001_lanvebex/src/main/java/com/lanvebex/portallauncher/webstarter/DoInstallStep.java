package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardTextPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardWaitPage;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;

// The step that performs the installation
class DoInstallStep implements PageChangedListener {
   
   private static WizardPage page = null;
   private Installer inst;
   private String installDirPath ;
   private boolean makeShortcut ;
   
   public DoInstallStep(Installer inst,String installDirPath,boolean makeShortcut) {
      this.inst = inst;
      this.installDirPath = installDirPath ;
      this.makeShortcut = makeShortcut ;
   }
   
   static public WizardPage getPage(Installer inst,String installDirPath,boolean makeShortcut) {
      if(page == null) {
         WizardTextPage p = new WizardWaitPage(Language.getInstance().getMessage("3dcWiz.doinstall.title"));
         p.setText(Language.getInstance().getMessage("3dcWiz.doinstall.text"));
         page = p;
      }
      page.setPageChangedListener(new DoInstallStep(inst,installDirPath,makeShortcut));
      return page;
   }
   
   public void pageChanged(PageChangedEvent ev) {
      File installDir ;
      installDir = SecurityCalls.getInstance().newFile(installDirPath);

      JVMInstall vm = InfoGatherer.getInstance().getJVMInstall() ;
      if (vm == null) return ;

      PortalInstall pi = inst.doInstall(installDir,vm,inst.versionID);
      if (pi == null) return ;

      String shortcutName = Language.getInstance().getMessage( "shortcut_name" );
	  InfoGatherer.getInstance().registerOfficialInstall(inst.versionID,installDir.getPath(),makeShortcut,false,shortcutName,
                                                         pi.startFile.getPath(),pi.iconPath);
      page.setNextPage(AskStartStep.getPage(inst,pi), false);
      ev.accept();
   }
}
