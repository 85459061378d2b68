package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardTextPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardWaitPage;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.util.Properties;

class FindPreviousInstallStep implements PageChangedListener {
   
   private static WizardPage page = null ;
   
   String codebase;
   Properties portalParams;
   String allowedJVMsList;
   String supposedJVM;
   
   public FindPreviousInstallStep(String codebase,Properties portalParams,String allowedJVMsList,String supposedJVM) {
      this.codebase = codebase;
      this.portalParams = portalParams;
      this.allowedJVMsList = allowedJVMsList;
      this.supposedJVM = supposedJVM;
   }
   
   static public WizardPage getPage(String codebase,Properties portalParams,String allowedJVMsList,String supposedJVM) {
      if(page == null) {
         WizardTextPage p = new WizardWaitPage(Language.getInstance().getMessage("3dcWiz.welcomepage.title") );
         p.setText(Language.getInstance().getMessage("3dcWiz.welcomepage.text") );
         page = p;
      }
      page.setPageChangedListener(new FindPreviousInstallStep(codebase,portalParams,allowedJVMsList,supposedJVM));
      return page;
   }
   
   public void pageChanged(PageChangedEvent ev) {
      Installer installer = new Installer(codebase,false,portalParams,allowedJVMsList,supposedJVM);
      InfoGatherer.getInstance().findPreviousInstall(installer.versionID);
		// parse the supposed install dirs for variables
		InfoGatherer.getInstance().parseForVars( PortalInstallHelper.supposedInstallDirs );
		
      String previousInstallPath = InfoGatherer.getInstance().getPreviousInstallParam("install");
	  if (previousInstallPath != null) {
         PortalInstall pi = PortalInstall.getPreviousInstall(SecurityCalls.getInstance().newFile(previousInstallPath));
         if(pi!=null && pi.version!=null && pi.version.equals(installer.versionID)) {
            page.setNextPage(AskReinstallStep.getPage(installer,pi));
            ev.accept();
            return;
         }
      }
      page.setNextPage(GetInstallInfoStep.getPage(installer));
      ev.accept();
   }
}
