package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Downloads and installs portal binaries from the server.
 */
class Installer
{
	String versionID;
	
	
		private String chkVSForInstall = null;
		private String sVSversion = null;
		private boolean bVS80Installed = false;
		
	
  protected String codebase;

  private Properties infos;

  /** current download script */
  private Properties downloadScript;

  /** portal parameters given to the installer */
  Properties portalParams;

  /** line separator of the system */
  protected static String linesep;

  /** Installer constructor */
  public Installer(String codebase, boolean trace, Properties params, String allowedJVMs, String supposedJVMDir) {
    this.codebase = codebase;
    this.portalParams = params;
    linesep = SecurityCalls.getInstance().getSystemProperty("line.separator");
    
    Properties infos = getInfos();
    if (infos == null) {
      return;
    }
    versionID = infos.getProperty("version");
    Services.trace("Portal version on server="+versionID);
    
	
	//getting the check flag & VS version for VS install
		chkVSForInstall =  infos.getProperty("version.check.vs");
		if (chkVSForInstall == null) {
			chkVSForInstall = "false";
			InfoGatherer.getInstance().setBChkVSForInstall(false);
		}else if (chkVSForInstall.equalsIgnoreCase("true") && SecurityCalls.getInstance().getOsType() == 2) {
			InfoGatherer.getInstance().setBChkVSForInstall(true);
			if (InfoGatherer.getInstance().getPreviousInstallParamVS("shadow") != null) {
				//means a previous shadow installation is there . no need to check for VS80 Installation
				Services.trace("Previous install(Shadow) is there ...no need to check for VS8.0 Install");
				InfoGatherer.getInstance().setBVS80Installed(true);
			}else {
				Services.trace("Previous install(Shadow) is not there ...need to check for VS8.0 Install");
				try {
					String platType = InfoGatherer.getInstance().getProcessorType();
					if (platType.equalsIgnoreCase("x86")) {
						sVSversion = infos.getProperty("version.vs.x86");
					}else if (platType.equalsIgnoreCase("AMD64")) {
						sVSversion = infos.getProperty("version.vs.x86.x64");
					}else if (platType.equalsIgnoreCase("IA64")) {
						sVSversion = infos.getProperty("version.vs.x86.x64");
					}
					if ( sVSversion == null || sVSversion.length() < 1 ) {
						//VS version is not set: use the default "vc80-8.0.50727.163"
						Services.trace("version.vs not set.Set Default");
						sVSversion = "vc80-8.0.50727.163"; 
					}
					boolean bret = InfoGatherer.getInstance().CheckVS80Installation(sVSversion);
					InfoGatherer.getInstance().setBVS80Installed(bret);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}else {
			InfoGatherer.getInstance().setBChkVSForInstall(false);
		}
	
	
		
    String sProgInfoSource = infos.getProperty("proginfo.source");	
    String sProgInfoDest = infos.getProperty("proginfo.dest");
    String sDllsCnt = infos.getProperty("dllCount");
	if(sDllsCnt != null){
		int iDllsCnt = Integer.parseInt(sDllsCnt);
		Vector vSource = new Vector();
		Vector vDesti = new Vector();
		String sDllSource = null;
		String sDllDest = null;
		int i=0;
		for(i=0;i<iDllsCnt;i++){
		sDllSource = infos.getProperty("dllinfo.source."+(i+1));
		sDllDest = infos.getProperty("dllinfo.dest."+(i+1));
			if ((sDllSource == null) || (sDllDest == null)) {
				System.out.println("OS is Windows and dll Name not provided in version.properties");
			}
		vSource.add(codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/" + sDllSource);
		vDesti.add(sDllDest);
		}
	   InfoGatherer.getInstance().initializeDLL(vSource, vDesti);
	}
	
	
    
    if ((sProgInfoSource != null) && (sProgInfoDest != null)) {
      String sProgramInfo = codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/" + sProgInfoSource;
      InfoGatherer.getInstance().initialize(sProgramInfo, sProgInfoDest);

      InfoGatherer.getInstance().setAllowedJVMs(allowedJVMs);
      InfoGatherer.getInstance().setSupposedJVMDir(supposedJVMDir);
      
      // for Windows: find the java home
      Services.trace("Add -findjavahome to the argument list");
      if( SecurityCalls.getInstance().getOsType() == 2){
      	InfoGatherer.getInstance().setJavaHome();
      }
      
    }
  }

  /** cleanups. To be called just before destructing the object */
  public void cleanup() {
    InfoGatherer.getInstance().cleanup();
  }

  /**
   * Finds a previous install of the portal or installs it, then launches it.
   * @param silent unused
   * @param tmpdir an implicit temp dir
   * @param askUser asks the user for the install dir if none was found
   */
  public void autoInstallAndLaunch(boolean silent, String tmpdir, boolean askUser) throws JVMNotFoundException, InstallException {
    PortalInstall portalInstall = null;
    String installdir = null;

    InfoGatherer.getInstance().findPreviousInstall(versionID);

    InfoGatherer.getInstance().needTmpDir();
    
    String aTempDir = tmpdir;
    
    InfoGatherer.getInstance().setSupposedTmpDir(aTempDir);

    String tunnelingMode = portalParams.getProperty("TunnelingMode");
    if ((tunnelingMode != null) && !tunnelingMode.equals("")) {
      String gathererLocation = InfoGatherer.getInstance().getGathererLocation();
      portalParams.put("PLLPreInstallerPath", gathererLocation);
    }
    
    //ARCHIVE (previously installed)
    if (portalInstall == null) {
      installdir = InfoGatherer.getInstance().getPreviousInstallParam("shadow");
      if (installdir != null) {
        portalInstall = PortalInstall.getPreviousInstall(SecurityCalls.getInstance().newFile(installdir));
        if (portalInstall != null) {
          if ( (portalInstall.version != null) && (portalInstall.version.equals(versionID))) {
            Services.trace("Previous [shadow] install found in [" + installdir + "]");
            portalInstall.updateInstallParams(portalParams);
          } else {
            portalInstall = null;
          }
        }
      }
    }
    
    
    if (portalInstall == null) {
      if(installdir == null){
        if (isValidTemp(InfoGatherer.getInstance().getTmpDir())) {
          installdir = InfoGatherer.getInstance().getTmpDir() + File.separator + Language.getInstance().getMessage("temp_dir_name");
          Services.trace("installdir found from info prog.: " + installdir);
        }
      }
      
      if((installdir == null) && askUser){
        installdir = Services.askDirectory(Language.getInstance().getMessage("select_install_dir"), null, null, 1);
        Services.trace("installdir chosen by user: " + installdir);
      }

      if (installdir == null) {
        throw new InstallException(Language.getInstance().getMessage("install_dir_not_found"));
      } else {
        File ffile = SecurityCalls.getInstance().newFile(installdir);

        portalInstall = PortalInstall.getPreviousInstall(ffile);

        if ( (portalInstall != null) && (portalInstall.version != null) && (portalInstall.version.equals(versionID))) {
          Services.trace("Portal is already installed here");
          portalInstall.updateInstallParams(portalParams);
        } else {
          JVMInstall jvminstall = InfoGatherer.getInstance().getJVMInstall();
          if (jvminstall == null) {
            throw new JVMNotFoundException(Language.getInstance().getMessage("jvm_not_found"));
          }  else {
            portalInstall = doInstall(ffile,jvminstall, versionID);
            if (portalInstall == null) { 
              throw new InstallException(Language.getInstance().getMessage("install_error"));
            } else {
                InfoGatherer.getInstance().registerShadowInstall(versionID,ffile.getPath());              
            }
          }
        }
      }
    }

    
    //launch the portal
    String runner[] = new String[1];
    runner[0] = portalInstall.startFile.getPath();
    if (!Services.executeCommand(runner, false, true)) {
      throw new InstallException(Language.getInstance().getMessage("start_error"));
    }
  }
  

  
  /**
   * Installs the portal.
   * <PRE>
   * 1) The downloadScript is downloaded.
   *    It contains variables that should be changed (JVMEXE,JVMCLASSES,INSTALLDIR,JAVAPATH,JAVAEXEFILE)
   *    It contains downloads: binaries are made executable
   *    It contains portal parameters
   *    It contains the shell to use for starting the application
   * 2) The download file are replaced with the right variables.
   * 3) Some downloads are downloaded and saved in their destination dir
   * 4) A shell is generated and its rights are set (if a shell has to be generated)
   * </PRE>
   * @param installdir  installation directory
   * @param jvminstall  jvm install object
   * @param sversion    portal version
   * @return a new PortalInstall object for this new portal install or null
   */
  public PortalInstall doInstall(File installdir, JVMInstall jvminstall, String sversion) {
    // delete installdir if it exists
    if (installdir.exists()) {
      Services.deleteDir(installdir);
    }
    if (installdir.exists()) {
      Services.trace("Couldn't delete install dir [" + installdir.getPath() + "]");
    } else {
      // installdir does not exists, lets create it
      if (!installdir.mkdirs()) {
        Services.trace("Couldn't create install dir [" + installdir.getPath() + "]");
        return null;
      }
    }
    
    Properties downloadScript = getDownloadScript(jvminstall);
    if (downloadScript == null) {
      return null;
    }

    //defines the variables
    Hashtable variables = new Hashtable(3);
    variables.put("JVMEXE", jvminstall.exe);
    variables.put("JVMCLASSES", jvminstall.classes);
    variables.put("INSTALLDIR", installdir.getPath());
    variables.put("JAVAPATH", jvminstall.javapath);
    variables.put("JAVAEXEFILE",jvminstall.javaexefile);

    /******************** downloadScript: DATAS ***************************/
    int n;
    n = 0;
    try {
      n = Integer.parseInt(downloadScript.getProperty("datas"));
    } catch(Exception e) {
      Services.trace("Error while reading [datas] entry in dowload file.");
    }

    for (int i=1; i<=n; i++) {
      String source = downloadScript.getProperty("data."+i+".source");
      String dest = downloadScript.getProperty("data."+i+".dest");
      if ((source != null) && (dest != null)) {
        source = codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/" + source;
        File ffile = SecurityCalls.getInstance().newFile(installdir, dest);
        Services.trace("download "+source+" to "+ffile+" ...");
        if (! Services.downloadHTTP(source, ffile)) {
          Services.trace("Couldn't download ["+source+"]");
          return null;
        }
        variables.put("DATA."+i, dest);
      } else {
          Services.trace("Error while reading [data."+i+"] entry in dowload file:\n"+
          "  source="+source+"\n"+
          "  dest="+dest);
      }
    }

    /******************** downloadScript: BINARIES ***************************/
    Vector binariesList = new Vector();
    n = 0;
    try {
      n = Integer.parseInt(downloadScript.getProperty("binaries"));
    } catch(Exception e) {
      Services.trace("Error while reading [binaries] entry in dowload file.");
    }

    for (int i=1; i<=n; i++) {
      String source = downloadScript.getProperty("bin."+i+".source");
      String dest = downloadScript.getProperty("bin."+i+".dest");
      if ((source != null) && (dest != null)) {
        source = codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/" + source;
        File ffile = SecurityCalls.getInstance().newFile(installdir, dest);
        Services.trace("download "+source+" to "+ffile+" ...");
        if (! Services.downloadHTTP(source, ffile)) {
          Services.trace("Couldn't download ["+source+"]");
          return null;
        }
        binariesList.addElement(ffile);
        variables.put("BIN."+i, dest);
      } else {
          Services.trace("Error while reading [bin."+i+"] entry in dowload file:\n"+
          "  source="+source+"\n"+
          "  dest="+dest);
      }
    }

    //PortalInstall record
    PortalInstall pi = new PortalInstall(sversion, installdir);
    pi.setJVM(jvminstall);
    pi.setPortalParameters(portalParams);

    /******************** downloadScript: PARAMETERS ***************************/
    n = 0;
    try {
      n = Integer.parseInt(downloadScript.getProperty("portalparams"));
    } catch(Exception e) {
      // no parameters
    }
    for (int i=1; i<=n; i++) {
      String key = downloadScript.getProperty("portalparam."+i+".key");
      String value = downloadScript.getProperty("portalparam."+i+".val");
      value = replaceVars(value, variables);
      if ((key != null) && (value != null)) {
        pi.addParameter(key, value);
      } else {
          Services.trace("Error while reading [portalparam."+i+"] entry in dowload file:\n"+
          "  key="+key+"\n"+
          "  val="+value);
      }
    }

    /******************** downloadScript: SHELL ***************************/
    String shellname = downloadScript.getProperty("shellName");
    shellname = replaceVars(shellname, variables);
    if (shellname == null) {
      Services.trace("Couldn't retrieve the shell name");
      return null;
    }
    File ffile = SecurityCalls.getInstance().newFile(installdir, shellname);

    String shell = downloadScript.getProperty("shell");
    shell = replaceVars(shell, variables);
    if (shell == null) {
      Services.trace("Startup file is not a shell");
    } else {
        try {
          DataOutputStream dosfile = new DataOutputStream(SecurityCalls.getInstance().newFileOutputStream(ffile));
          dosfile.writeBytes(shell);
          dosfile.close();
        } catch (Exception e) {
          e.printStackTrace();
          Services.trace("Couldn't write shell ["+ffile.getPath()+"]");
          return null;
        }
        binariesList.addElement(ffile);
    }


    //makes bins executable
    File blist[] = new File[binariesList.size()];
    binariesList.copyInto(blist);
    Services.makeExecutable(blist, false);


    pi.setStartupFile(ffile);

    //icon
    String iconcmd = downloadScript.getProperty("iconPath");
    pi.setIconPath(replaceVars(iconcmd, variables));

    //saves this download
    pi.save();

    return pi;
  }
  
  private Properties getInfos() {
    if (infos != null)  return infos;

    String infoURL = codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/version.properties";
    infos = Services.getPropertiesFromURL(infoURL);

    return infos;
  }
  
  //retrieves the download script.
  private Properties getDownloadScript(JVMInstall jvminstall) {
    if (downloadScript != null) return downloadScript;
    String filescript = null;
    
    System.out.println("jvmversion ="+jvminstall.version);
    
    String tunnelingMode = portalParams.getProperty("TunnelingMode");
    String tunnelingSuffix = "";
    if((tunnelingMode != null) && !tunnelingMode.equals("")){
    	tunnelingSuffix = "_"+tunnelingMode;
    }

    
    if(jvminstall.vm_id  == 0){
      filescript = "download_"+jvminstall.version+tunnelingSuffix+".properties";
    }else{
      filescript = "download_jview"+tunnelingSuffix+".properties";
    }

    String scriptURL = codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/" + filescript;
    downloadScript = Services.getPropertiesFromURL(scriptURL);

    return downloadScript;
  }

  //returns true if the directory corresponding to this String is a valid temporary directory.
  public static boolean isValidTemp(String temp) {
    if (temp == null) return false;
    File ftmp = null;
    try {
      ftmp = SecurityCalls.getInstance().newFile(temp);
    } catch (Exception e) {
      return false;
    }
    if (ftmp.exists() && ftmp.isDirectory() && ftmp.canWrite()) return true;
    return false;
  }
  
  //replaces the ^NAME^ variables of src by their values in vars
  private static String replaceVars(String src, Hashtable vars) {
    if (src == null)  return null;

    char symbol = '^';
    String destdata = "";
    int start = 0;
    int pos = 0;
    for(pos=0; (pos=src.indexOf(symbol,start))>=0;) {
        int pos2 = src.indexOf(symbol,pos+1);
        if (pos2 < 0) {
          Services.trace("ERROR: replaceVars("+src+"): a variable is not closed");
          return null;
        }
        String varname=src.substring(pos+1, pos2);

        String varvalue = (String) vars.get(varname);
        if (varvalue == null) {
          Services.trace("ERROR: replaceVars("+src+"): variable ["+varname+"] is NULL");
          return null;
        }
        
        destdata = destdata + src.substring(start, pos) + varvalue;
        start = pos2+1;
    }
    destdata = destdata + src.substring(start);

    return destdata;
  }

  
}
