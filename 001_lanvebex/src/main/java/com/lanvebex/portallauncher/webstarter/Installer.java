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
 * This class has the responsibility to check if Portal is installed on this 
 * machine, and if not, install it. It also starts Portal when needed, and
 * pass all necessary parameters 
 */
class Installer {

	// source directory on server
	protected String codebase;

	// system line separator
	protected static String linesep;

	/**
	 * constructor. Store codebase and parameters, and initialize the
	 * info gatherer from the infos found on the server
	 */
	public Installer(String codebase_, boolean isJview, Properties pp, String allowedJVMs, String supDir) {
		codebase = codebase_;
		portalParams = pp;

		linesep = SecurityCalls.getInstance().getSystemProperty("line.separator");

		// get portal version and build infos from the server
		Properties infos = getInfos();
		if (infos == null) return;
		versionID = infos.getProperty("version");
		Services.trace("Portal version on server="+versionID);
		String s = infos.getProperty("proginfo.source");
		String d = infos.getProperty("proginfo.dest");
		if (s == null || d == null) {
			return;
		}

		String source = codebase+"/webstarter/"+SecurityCalls.getInstance().getDSOs()+"/"+s;

		InfoGatherer ig = InfoGatherer.getInstance();

		ig.initialize(source, d);
		ig.setAllowedJVMs(allowedJVMs);
		ig.setSupposedJVMDir(supDir);
	}

	/**
	 * cleanup resources
	 */
	public void cleanup() {
		InfoGatherer.getInstance().cleanup();
	}

	String versionID;
	Properties portalParams;

	private Properties infos, downloadScript;

	/**
	 * main logic of installer. call this when to choose if you want to 
	 * install Portal, and then start it. Based on this, installation can
	 * be done, or check if a local install is available
	 */
	public void autoInstallAndLaunch(boolean findInstall, String tmpDir, boolean manuallyChooseInstallDir) throws JVMNotFoundException,InstallException {
		// look for a previous install
		InfoGatherer gather  = InfoGatherer.getInstance();
		gather.findPreviousInstall(versionID);

		// get supposed and real temp dir 
		gather.needTmpDir();
		gather.setSupposedTmpDir(tmpDir);


		PortalInstall inst = null;
		String idir = null;

		// Tunneling: pass the PreInstaller location via portalParams
		String tunnelingMode = (String) portalParams.getProperty("TunnelingMode");

		if (tunnelingMode != null && !tunnelingMode.equals(""))		{
			String preInstallDir =  gather.getGathererLocation();
			portalParams.put("PLLPreInstallerPath", preInstallDir);
		}

		if (inst == null) {
			// try previous Shadow install
			idir = gather.getPreviousInstallParam("shadow");
			if (idir != null) {
				inst = PortalInstall.getPreviousInstall(SecurityCalls.getInstance().newFile(idir));
				if (inst == null || inst.version == null || !inst.version.equals(versionID)) {
					inst = null;
				} else {
					Services.trace("Previous [shadow] install found in ["+idir+"]");
					inst.updateInstallParams(portalParams);
				}
			}
		}
		if (inst == null) {
			// try temp dir
			if (idir == null && isValidTemp(gather.getTmpDir())) {
				idir = gather.getTmpDir() + File.separator + Language.getInstance().getMessage("temp_dir_name");
				Services.trace("installdir found from info prog.: "+idir);
			}
			// ask the user for an install dir
			if (idir == null && manuallyChooseInstallDir) {
				
				idir = Services.askDirectory(
					Language.getInstance().getMessage("select_install_dir"),
					null,
					null,
					1);
				Services.trace("installdir chosen by user: "+idir);
			}
			if (idir == null) {
				throw new InstallException(Language.getInstance().getMessage("install_dir_not_found"));
			}
			File installDir = SecurityCalls.getInstance().newFile(idir);
			inst = PortalInstall.getPreviousInstall(installDir);
			if (inst == null || inst.version == null || !inst.version.equals(versionID)) {
				JVMInstall jvm = gather.getJVMInstall();
				if (jvm == null) {
					throw new JVMNotFoundException(Language.getInstance().getMessage("jvm_not_found"));
				}
				inst = doInstall(installDir, jvm, versionID);
				if (inst == null) {
					throw new InstallException(Language.getInstance().getMessage("install_error"));
				}
				gather.registerShadowInstall(versionID, installDir.getPath());
			} else {
				Services.trace("Portal is already installed here");
				inst.updateInstallParams(portalParams);
			}
		}
		if (!Services.executeCommand(new String[] { inst.startFile.getPath() }, false, true)) {
			throw new InstallException(Language.getInstance().getMessage("start_error"));
		}
	}

	/**
	 * do the install in given directory. If install dir already exists,
	 * try to remove it first; if it can't be removed, install over it.
	 * return null if install cannot be done
	 */
	public PortalInstall doInstall(File installDir, JVMInstall jvm, String version) {
		if (installDir.exists()) {
			Services.deleteDir(installDir);
		}
		if (installDir.exists()) {
			Services.trace("Couldn't delete install dir ["+installDir.getPath()+"]");
		} else if (!installDir.mkdirs()) {
			Services.trace("Couldn't create install dir ["+installDir.getPath()+"]");
			return null;
		}

		Properties prop;
		if ((prop = getDownloadScript(jvm)) == null) {
			return null;
		}

		int n;
		String key, val;

		// transfert the JVM infos
		Hashtable ht = new Hashtable(3);
		ht.put("JVMEXE", jvm.exe);
		ht.put("JVMCLASSES", jvm.classes);
		ht.put("INSTALLDIR", installDir.getPath());

		// download files
		n = 0;
		try {
			n = Integer.parseInt(prop.getProperty("datas"));
		} catch (Exception E) {
			Services.trace("Error while reading [datas] entry in dowload file.");
		}
		for(int i=1; i<=n; i++) {
			key = prop.getProperty("data."+i+".source");
			val = prop.getProperty("data."+i+".dest");
			if (key == null || val == null) {
				Services.trace("Error while reading [data."+i+"] entry in dowload file:\n  source="+key+"\n  dest="+val );
				continue;
			}
			String source = codebase+"/webstarter/"+SecurityCalls.getInstance().getDSOs()+"/"+key;

			File f = SecurityCalls.getInstance().newFile(installDir, val);
			Services.trace("download "+source+" to "+f+" ...");
			if (!Services.downloadHTTP(source, f)) {
				Services.trace("Couldn't download ["+source+"]");
				return null;
			}
			ht.put("DATA."+i, val);
		}

		// download files
		Vector binFiles = new Vector();
		n = 0;
		try {
			n = Integer.parseInt(prop.getProperty("binaries"));
		} catch (Exception E) {
			Services.trace("Error while reading [binaries] entry in dowload file.");
		}
		for(int i=1; i<=n; i++) {
			key = prop.getProperty("bin."+i+".source");
			val = prop.getProperty("bin."+i+".dest");
			if (key == null || val == null) {
				Services.trace("Error while reading [bin."+i+"] entry in dowload file:\n  source="+key+"\n  dest="+val );
				continue;
			}
			String source = codebase+"/webstarter/"+SecurityCalls.getInstance().getDSOs()+"/"+key;

			File f = SecurityCalls.getInstance().newFile(installDir, val);
			Services.trace("download "+source+" to "+f+" ...");
			if (!Services.downloadHTTP(source, f)) {
				Services.trace("Couldn't download ["+source+"]");
				return null;
			}
			binFiles.addElement(f);
			ht.put("BIN."+i, val);
		}

		// create install infos object
		PortalInstall installInfos = new PortalInstall(version, installDir);
		installInfos.setJVM(jvm);
		installInfos.setPortalParameters(portalParams);
		n = 0;
		try {
			n = Integer.parseInt(prop.getProperty("portalparams"));
		} catch (Exception E) {
		}
		for(int i=1; i<=n; i++) {
			key = prop.getProperty("portalparam."+i+".key");
			val = replaceVars(prop.getProperty("portalparam."+i+".val"), ht);
			if (key == null || val == null) {
				Services.trace("Error while reading [portalparam."+i+"] entry in dowload file:\n  key="+key+"\n  val="+val );
				continue;
			}
			installInfos.addParameter(key, val);
		}

		// create startup script
		key = replaceVars(prop.getProperty("shellName"), ht);
		if (key == null) {
			Services.trace("Couldn't retrieve the shell name");
			return null;
		}

		File startFile = SecurityCalls.getInstance().newFile(installDir, key);
		val = replaceVars(prop.getProperty("shell"), ht);
		if (val == null) {
			Services.trace("Startup file is not a shell");
		} else {
			try {
				DataOutputStream out = new DataOutputStream(SecurityCalls.getInstance().newFileOutputStream(startFile));
				out.writeBytes(val);
				out.close();
			} catch (Exception E) {
				E.printStackTrace();
				Services.trace("Couldn't write shell ["+startFile.getPath()+"]");
				return null;
			}
			binFiles.addElement(startFile);
		}

		// make executable
		File[] exec = new File[binFiles.size()];
		binFiles.copyInto(exec);
		Services.makeExecutable(exec, false);

		installInfos.setStartupFile(startFile);

		key = replaceVars(prop.getProperty("iconPath"), ht);
		installInfos.setIconPath(key);

		// save install infos
		installInfos.save();

		return installInfos;
	}

	/**
	 * Get the infos about Portal program on server. these infos are present
	 * on the server (with other program-related infos), in a specified file
	 */
	private Properties getInfos() {
		if (infos != null) {
			return infos;
		}
		infos = Services.getPropertiesFromURL(codebase+"/webstarter/"+SecurityCalls.getInstance().getDSOs()+"/version.properties");
		return infos;
	}

	/**
	 * Get, from the server, the script that describes the download.
	 * this script is in fact a properties file
	 */
	private Properties getDownloadScript(JVMInstall jvm) {
		if (downloadScript != null) {
			return downloadScript;
		}

		String javaPath;
		System.out.println("jvmversion ="+jvm.version);

		// Tunneling: the download script name gets the tunneling mode as suffix
		String tunnelingMode = (String) portalParams.getProperty("TunnelingMode");
		String tunnelingString = "";

		if (tunnelingMode != null && !tunnelingMode.equals(""))		{
			tunnelingString = "_" + tunnelingMode;
		}

		if (jvm.vm_id == JVMInstall.VM_SUN) {
			javaPath = codebase+"/webstarter/"+SecurityCalls.getInstance().getDSOs()+"/"+"download_" + jvm.version + tunnelingString + ".properties";
		} else {
			javaPath = codebase+"/webstarter/"+SecurityCalls.getInstance().getDSOs()+"/"+"download_jview" + tunnelingString + ".properties";
		}

		downloadScript = Services.getPropertiesFromURL(javaPath);
		return downloadScript;
	}

	/**
	 * check if this temp dir is valid (exists, can be written...)
	 */
	public static boolean isValidTemp(String temp) {
		if (temp == null) return false;
		Object Value=null;
		File f = null;
		try {
			f = SecurityCalls.getInstance().newFile(temp);
		} catch(Exception ex)
		{
			return false;
		}

		if (!f.exists() || !f.isDirectory() || !f.canWrite()) {
			return false;
		}
		return true;
	}

	/**
	 * allows to replace string that are in the form :
	 * "^KEY^" by the associated value in the hashtable
	 */
	private static String replaceVars(String orig, Hashtable ht) {
		if (orig == null) {
			return null;
		}
		
		int currentIndex = 0, oldIndex = 0, index2;
		String result = "";
		String key, value;
		while ((currentIndex = orig.indexOf('^', oldIndex)) >= 0) {
			index2 = orig.indexOf('^', currentIndex+1);
			if (index2 < 0) {
				Services.trace("ERROR: replaceVars("+orig+"): a variable is not closed");
				return null;
			}
			key = orig.substring(currentIndex+1, index2);
			value = (String) ht.get(key);
			if (value == null) {
				Services.trace("ERROR: replaceVars("+orig+"): variable ["+key+"] is NULL");
				return null;
			}
			result += orig.substring(oldIndex, currentIndex) + value;
			oldIndex = index2 + 1;
		}
		return result + orig.substring(oldIndex);
	}

}
