/*
 * Reads version.properties from the codebase and uses it to configure the shared InfoGatherer
 * singleton: the VS8.0 runtime check, the DLLs and the program to install. autoInstallAndLaunch
 * then reuses a registered or in-place install whose version matches the server's versionID, or
 * builds one with doInstall, and runs its startup file. doInstall takes a download script chosen
 * by JVM and tunneling mode, downloads its data and binary entries, resolves ^NAME^ placeholders
 * through replaceVars, writes the shell and saves a PortalInstall. The two property sets are
 * fetched once per instance and cached. If version.properties cannot be read, the constructor
 * returns early and versionID stays null.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
* Portal Installer
*/
class Installer {


/**
* codebase
*/
protected String codebase;

/**
 * Filled on the first getDownloadScript call and returned from then on, so a later call with a
 * different JVM still gets the first script.
 */
private Properties downloadScript;

/**
* version.properties cached here
*/
private Properties infos;

/**
* Portal version that needs to be installed
*/
String versionID;

/**
* WebStarter additional parameters
*/
Properties portalParams;

/**
 * Static, so every constructor overwrites it for all instances with the line.separator system
 * property.
 */
protected static String linesep;

/**
* This is a flag which tells us whether we need to check for the VS8.0 or
* not. Its value depends on the parameter version.check.vs. In case
* this param is not declared in the version.properties, default value i:e
* false is taken.
*/
private String chkVSForInstall = null;

/**
* This flag tells about the VS8.0 version, required to be installed. Its
* value depends on the parameter version.vs.x86 or version.vs.x86.x64,
* according to the processor type. In case it is not set, then default
* value is vc80-8.0.50727.163
*/
private String sVSversion = null;

private boolean vs80Installed = false;


/**
* Constructor: getting data from the version.properties and initiates install data
* @param codebase server url
*/
public Installer(String codebase, boolean init, Properties portalParams, String allowedJVMs, String supposedJVMDir) {

    this.codebase = codebase;
    this.portalParams = portalParams;
    // Set before the early return below, so it is filled even when version.properties cannot be
    // fetched.
    linesep = SecurityCalls.getInstance().getSystemProperty("line.separator");
    // A failed fetch leaves infos null; the return below then skips all InfoGatherer setup, and
    // versionID, sVSversion and chkVSForInstall stay null.
    Properties infos = getInfos();
    if (infos == null) {
        //if infos == null, none further processing  
        return;
    }
    //Retreive Portal version
    versionID = infos.getProperty("version");
    Services.trace("Portal version on server=" + versionID);

    //is VS8.0 verification enabled ? 
    chkVSForInstall = infos.getProperty("version.check.vs");
    // An absent version.check.vs key disables the check, the same as any value other than "true".
    if (null == chkVSForInstall) {
        chkVSForInstall = "false";
        InfoGatherer.getInstance().setBChkVSForInstall(false);
    } else {
        // The check is enabled only when the key is "true" in any letter case and the OS is
        // Windows; every other combination disables it at the else branch below.
        if (chkVSForInstall.equalsIgnoreCase("true")
                && SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS) {
            InfoGatherer.getInstance().setBChkVSForInstall(true);
            // A registered shadow install path is taken as proof that the runtime is present, so
            // the processor and runtime checks are skipped.
            if (InfoGatherer.getInstance().getPreviousInstallParamVS("shadow") != null) {
                Services.trace("Previous install(Shadow) is there ...no need to check for VS8.0 Install");
                InfoGatherer.getInstance().setBVS80Installed(true);
            } else {
                Services.trace("Previous install(Shadow) is not there ...need to check for VS8.0 Install");
                try {
                    // compute the sVSversion depending on the processor type
                    String procType = InfoGatherer.getInstance().getProcessorType();
                    // AMD64 and IA64 both read the x64 key. Any other processor type leaves
                    // sVSversion null, so the default below applies. A null processor type throws
                    // inside this try and lands in the catch.
                    if (procType.equalsIgnoreCase("x86")) {
                        sVSversion = infos.getProperty("version.vs.x86");
                    } else if (procType.equalsIgnoreCase("AMD64")) {
                        sVSversion = infos.getProperty("version.vs.x86.x64");
                    } else if (procType.equalsIgnoreCase("IA64")) {
                        sVSversion = infos.getProperty("version.vs.x86.x64");
                    }

                    // An empty property counts as unset. For example, version.vs.x86= with nothing
                    // after it gives length 0 and so gets the default.
                    if (sVSversion == null || sVSversion.length() < 1) {
                        Services.trace("version.vs not set.Set Default");
                        sVSversion = "vc80-8.0.50727.163";
                    }
                    boolean isVS80Installed = InfoGatherer.getInstance().CheckVS80Installation(
                            sVSversion);
                    InfoGatherer.getInstance().setBVS80Installed(isVS80Installed);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            InfoGatherer.getInstance().setBChkVSForInstall(false);
        }
    }
    //Installing DLLs
    String dllname, dllsrc, dlldest;
    // Unlike the counts in doInstall, this parse is not guarded. A non-numeric dllCount throws
    // NumberFormatException out of the constructor.
    String strDllCount = infos.getProperty("dllCount");
    if (null != strDllCount) {
        int nDllCount = Integer.parseInt(strDllCount);
        Vector dllsrcs = new Vector();
        Vector dlldests = new Vector();
        String nDllCountInfo = null;
        for (int nTemp = 0; nTemp < nDllCount; nTemp++) {

            // Keys are 1-based. With dllCount=2, nTemp 0 and 1 read
            // dllinfo.source.1/dllinfo.dest.1 and then dllinfo.source.2/dllinfo.dest.2.
            nDllCountInfo = nTemp + 1 + "";
            dllname = infos.getProperty("dllinfo.source." + nDllCountInfo);
            dlldest = infos.getProperty("dllinfo.dest." + nDllCountInfo);

            if (null == dllname || null == dlldest) {
                System.out.println("OS is Windows and dll Name not provided in version.properties");
            }
            // Same URL layout as version.properties and the download scripts: codebase +
            // /webstarter/ + getDSOs() + / + name.
            dllsrc = codebase + "/webstarter/"
                    + SecurityCalls.getInstance().getDSOs() + "/"
                    + dllname;
            dllsrcs.add(dllsrc);
            dlldests.add(dlldest);
        }

        // The two vectors are index-aligned: the i-th source URL belongs to the i-th destination.
        InfoGatherer.getInstance().initializeDLL(dllsrcs, dlldests);
    }

    //Installing Shell and binaries
    String progname = infos.getProperty("proginfo.source");
    String progdest = infos.getProperty("proginfo.dest");
    // Both keys are needed. Without either, the program is not initialized and the allowed JVMs
    // and JVM directory are not passed to InfoGatherer.
    if (progname != null && progdest != null) {
        String progsrc = codebase + "/webstarter/"
                + SecurityCalls.getInstance().getDSOs() + "/" + progname;
        InfoGatherer.getInstance().initialize(progsrc, progdest);
        InfoGatherer.getInstance().setAllowedJVMs(allowedJVMs);
        InfoGatherer.getInstance().setSupposedJVMDir(supposedJVMDir);

        // for Windows: find the java home
        Services.trace("Add -findjavahome to the argument list");
        if( SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS){
        	InfoGatherer.getInstance().setJavaHome();
        }
    }
}//Installer

/**
* Clean up downloaded dll <br>
* Should be called from main thread
*/
public void cleanup() {
    InfoGatherer.getInstance().cleanup();
}

/**
* Finds previous install or execute the download script
* @param supposedTmpDir supposed temporary directory
* @param bInstallDirCreation if <code>true</code>, the user may be asked for the installation dir
* @throws InstallException
* @throws JVMNotFoundException if no JVM is found
*/
public void autoInstallAndLaunch(boolean allowChooseJVM, String supposedTmpDir, boolean bInstallDirCreation)
        throws JVMNotFoundException, InstallException {
    InfoGatherer infoGatherer = InfoGatherer.getInstance();
    // Must run before the "shadow" lookup below, which reads parameters found for this versionID.
    infoGatherer.findPreviousInstall(versionID);

    // Prepares the temporary directory that getTmpDir returns later, when no shadow install path
    // exists.
    infoGatherer.needTmpDir();
    infoGatherer.setSupposedTmpDir(supposedTmpDir);
    PortalInstall install = null;
    String installDirPath = null;
    //we try to add PLLPreInstallerPath parameter...
    String tunnelingMode =
            portalParams.getProperty("TunnelingMode");
    // A non-empty TunnelingMode adds the gatherer location to portalParams. Because that object is
    // handed to updateInstallParams or setPortalParameters, the value travels with the install.
    if (tunnelingMode != null && !tunnelingMode.equals("")) {
        String gathererLocation = infoGatherer.getGathererLocation();
        portalParams.put("PLLPreInstallerPath", gathererLocation);
    }
    //////////////
    // Check if Portal is already installed
    //////////////
    if (install == null) {
        installDirPath = infoGatherer.getPreviousInstallParam("shadow");
        if (installDirPath != null) {
            File installDir = SecurityCalls.getInstance().newFile(installDirPath);
            install = PortalInstall.getPreviousInstall(installDir);
            // Only an install whose version exactly equals versionID is reused. On a mismatch,
            // install is cleared but installDirPath keeps the shadow path, so the fresh install
            // goes into the same directory.
            if (install != null && install.version != null && install.version.equals(versionID)) {
                Services.trace("Previous [shadow] install found in [" + installDirPath + "]");
                install.updateInstallParams(portalParams);
            } else {
                install = null;
            }
        }
    }
    //////////////
    // Try to install Portal
    //////////////
    if (install == null) {
        // Directory fallback order: shadow path, then the temp directory plus a localized folder
        // name, then a user choice (only if bInstallDirCreation), else InstallException.
        if (installDirPath == null) {
            if (isValidTemp(infoGatherer.getTmpDir())) {
                installDirPath = infoGatherer.getTmpDir() + File.separator
                        + Language.getInstance().getMessage("temp_dir_name");
                Services.trace("installdir found from info prog.: " + installDirPath);
            }
        }

        if (installDirPath == null && bInstallDirCreation) {
            installDirPath =
                    Services.askDirectory(
                            Language.getInstance().getMessage("select_install_dir"),
                            null,
                            null,
                            FileSelector.SAVE);
            Services.trace("installdir chosen by user: " + installDirPath);
        }

        if (installDirPath == null) {
            throw new InstallException(Language.getInstance().getMessage("install_dir_not_found"));
        }

        File installDir = SecurityCalls.getInstance().newFile(installDirPath);
        // Catches an install of the right version already sitting in the chosen directory, for
        // example under the temp folder. That case is reused without calling
        // registerShadowInstall.
        install = PortalInstall.getPreviousInstall(installDir);
        if (install != null && install.version != null && install.version.equals(versionID)) {
            Services.trace("Portal is already installed here");
            install.updateInstallParams(portalParams);
        } else {

            // A JVM is only looked up when a fresh install is needed; without one,
            // JVMNotFoundException stops the whole process.
            JVMInstall jvm;
            jvm = infoGatherer.getJVMInstall();
            if (jvm == null) {
                throw new JVMNotFoundException(Language.getInstance().getMessage("jvm_not_found"));
            }

            install = doInstall(installDir, jvm, versionID);
            if (install == null) {
                throw new InstallException(Language.getInstance().getMessage("install_error"));
            }
            // Records the directory as the shadow install for this version, so the next run finds
            // it through getPreviousInstallParam("shadow").
            infoGatherer.registerShadowInstall(versionID, installDir.getPath());
        }
    }
    //////////////
    // Launch!!
    //////////////
    if (!Services.executeCommand(
            (new String[] { install.startFile.getPath() }),
            false,
            true)) {
        throw new InstallException(Language.getInstance().getMessage("start_error"));
    }
}

/**
* Downloads necessary components
*/
public PortalInstall doInstall(File installDir, JVMInstall jvm, String version) {

    // Any existing directory is wiped first. If deletion fails, the install continues into the old
    // directory; if creating a new one fails, it returns null.
    if (installDir.exists()) {
        Services.deleteDir(installDir);
    }
    if (installDir.exists()) {
        Services.trace("Couldn't delete install dir [" + installDir.getPath() + "]");
        // still continue
    } else if (!installDir.mkdirs()) {
        Services.trace("Couldn't create install dir [" + installDir.getPath() + "]");
        return null;
    }

    // A null script makes doInstall return null, which autoInstallAndLaunch turns into an
    // install_error InstallException.
    Properties downloadScript = getDownloadScript(jvm);
    if (downloadScript == null) {
        return null;
    }

    // Keys become ^NAME^ placeholders for replaceVars. Hashtable rejects null values, so each of
    // these JVM fields must be non-null here.
    Hashtable varTab = new Hashtable(3);
    varTab.put("JVMEXE", jvm.exe);
    varTab.put("JVMCLASSES", jvm.classes);
    varTab.put("INSTALLDIR", installDir.getPath());
    varTab.put("JAVAPATH", jvm.javapath);
    varTab.put("JAVAEXEFILE", jvm.javaexefile);
    //////////////////
    // Download "data" files
    //////////////////
    String fileSrc;
    String fileDest;
    File targetFile;
    int nDataCount = 0;
    // A missing or non-numeric "datas" entry only traces and leaves the count at 0, so no data
    // files are downloaded.
    try {
        nDataCount = Integer.parseInt(downloadScript.getProperty("datas"));
    } catch (Exception ex) {
        Services.trace("Error while reading [datas] entry in dowload file.");
    }
    // Entries are read as data.1 through data.N. An entry missing source or dest is skipped
    // without aborting.
    for (int index = 1; index <= nDataCount; index++) {
        fileSrc = downloadScript.getProperty("data." + index + ".source");
        fileDest = downloadScript.getProperty("data." + index + ".dest");
        if (fileSrc == null || fileDest == null) {
            Services.trace(
                    "Error while reading [data."
                            + index
                            + "] entry in dowload file:\n"
                            + "  source="
                            + fileSrc
                            + "\n"
                            + "  dest="
                            + fileDest);
            continue;
        }
        fileSrc =
                codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/" + fileSrc;

        targetFile = SecurityCalls.getInstance().newFile(installDir, fileDest);
        Services.trace("download " + fileSrc + " to " + targetFile + " ...");

        // One failed download aborts the whole install with null; files already downloaded stay in
        // installDir.
        if (!Services.downloadHTTP(fileSrc, targetFile)) {
            Services.trace("Couldn't download [" + fileSrc + "]");
            return null;
        }
        // Maps DATA.n to the relative destination, so later values can use ^DATA.1^. Only entries
        // downloaded so far are defined.
        varTab.put("DATA." + index, fileDest);
    }
    //////////////////
    // Download binary files
    //////////////////
    Vector binaryFiles = new Vector();
    int nBinaryCount = 0;

    try {
        nBinaryCount = Integer.parseInt(downloadScript.getProperty("binaries"));
    } catch (Exception ex) {
        Services.trace("Error while reading [binaries] entry in dowload file.");
    }

    for (int index = 1; index <= nBinaryCount; index++) {
        fileSrc = downloadScript.getProperty("bin." + index + ".source");
        fileDest = downloadScript.getProperty("bin." + index + ".dest");
        if (fileSrc == null || fileDest == null) {
            Services.trace(
                    "Error while reading [bin."
                            + index
                            + "] entry in dowload file:\n"
                            + "  source="
                            + fileSrc
                            + "\n"
                            + "  dest="
                            + fileDest);
            continue;
        }
        fileSrc =
                codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/" + fileSrc;

        targetFile = SecurityCalls.getInstance().newFile(installDir, fileDest);
        Services.trace("download " + fileSrc + " to " + targetFile + " ...");

        if (!Services.downloadHTTP(fileSrc, targetFile)) {
            Services.trace("Couldn't download [" + fileSrc + "]");
            return null;
        }
        // Collected so the executable bit can be set on every downloaded binary once the shell
        // exists.
        binaryFiles.addElement(targetFile);
        varTab.put("BIN." + index, fileDest);
    }

    //////////////////
    // Create install object to store parameters
    //////////////////
    PortalInstall install = new PortalInstall(version, installDir);
    install.setJVM(jvm);
    install.setPortalParameters(portalParams);

    //////////////////
    // Get additional parameters
    //////////////////
    int nParamCount = 0;
    // A missing or invalid "portalparams" count is silently treated as 0.
    try {
        nParamCount = Integer.parseInt(downloadScript.getProperty("portalparams"));
    } catch (Exception ex) {
    }

    for (int index = 1; index <= nParamCount; index++) {
        String key = downloadScript.getProperty("portalparam." + index + ".key");
        // A missing value and a failed substitution both give null here, and either one skips the
        // parameter below.
        String val =
                replaceVars(downloadScript.getProperty("portalparam." + index + ".val"), varTab);
        if (key == null || val == null) {
            Services.trace(
                    "Error while reading [portalparam."
                            + index
                            + "] entry in dowload file:\n"
                            + "  key="
                            + key
                            + "\n"
                            + "  val="
                            + val);
            continue;
        }
        install.addParameter(key, val);
    }

    //////////////////
    // Generate shell startup file
    //////////////////
    String shellName = replaceVars(downloadScript.getProperty("shellName"), varTab);
    if (shellName == null) {
        Services.trace("Couldn't retrieve the shell name");
        return null;
    }
    File shellFile = SecurityCalls.getInstance().newFile(installDir, shellName);

    //////////////////
    // Generate shell on the fly
    //////////////////
    String shellContent = replaceVars(downloadScript.getProperty("shell"), varTab);

    // Without a "shell" property nothing is written, yet shellFile is still recorded below as the
    // startup file and is not added to binaryFiles.
    if (shellContent == null) {
        Services.trace("Startup file is not a shell");
    } else {
        DataOutputStream dout = null;
        try {
            dout =
                    new DataOutputStream(SecurityCalls.getInstance().newFileOutputStream(shellFile));
            // writeBytes keeps only the low eight bits of each char, so the resolved shell text is
            // written one byte per character.
            dout.writeBytes(shellContent);
            dout.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Closes the stream on the failure path too, ignoring a second error, before giving up
            // with null.
            try { if (dout != null) dout.close(); } catch (Exception e) {}
            Services.trace("Couldn't write shell [" + shellFile.getPath() + "]");
            return null;
        }
        binaryFiles.addElement(shellFile);
    }

    //////////////////
    // Set the "executable" bit on Java shell files
    //////////////////
    File[] binaries = new File[binaryFiles.size()];
    binaryFiles.copyInto(binaries);
    // Covers the downloaded binaries plus the generated shell when one was written.
    Services.makeExecutable(binaries, false);

    //////////////////
    // Save install parameters
    //////////////////
    install.setStartupFile(shellFile);
    // A missing iconPath, or one with a bad variable, passes null here rather than aborting.
    install.setIconPath(
            replaceVars(downloadScript.getProperty("iconPath"), varTab));
    install.save();

    return install;
}

/**
* Retrieve version.properties
*/
private Properties getInfos() {
    // Fetched once; a null result is not cached, so a later call fetches again.
    if (infos != null) {
        return infos;
    }
    infos =
            Services.getPropertiesFromURL(
                    codebase
                            + "/webstarter/"
                            + SecurityCalls.getInstance().getDSOs()
                            + "/version.properties");
    return infos;
}

/**
* Retrieve the download script matching the JVM and the tunneling mode
*/
private Properties getDownloadScript(JVMInstall jvm) {
    if (downloadScript != null) {
        return downloadScript;
    }

    String strScriptName = null;
    System.out.println("jvmversion =" + jvm.version);
    String tunnelingMode = portalParams.getProperty("TunnelingMode");
    String strTunnelingMode = "";
    if (tunnelingMode != null && !tunnelingMode.equals("")) {
        strTunnelingMode = "_" + tunnelingMode;
    }
    // For a Sun VM with version 1.4 and TunnelingMode http, this builds
    // download_1.4_http.properties. Any other VM gets download_jview_http.properties. Without
    // tunneling the _http part is dropped.
    if (jvm.vm_id == JVMInstall.VM_SUN) {

        strScriptName = "download_" + jvm.version + strTunnelingMode + ".properties";
    } else {
        strScriptName = "download_jview" + strTunnelingMode + ".properties";
    }
    downloadScript =
            Services.getPropertiesFromURL(
                    codebase
                            + "/webstarter/"
                            + SecurityCalls.getInstance().getDSOs()
                            + "/"
                            + strScriptName);
    return downloadScript;
}

/**
* Checks that the parameter path is an existing, writable directory
*/
public static boolean isValidTemp(String path) {
    // Null, a path that newFile cannot build, or anything but an existing writable directory all
    // give false.
    if (path == null) {
        return false;
    }
    File f = null;
    try {
        f = SecurityCalls.getInstance().newFile(path);
    } catch (Exception ex) {
        return false;
    }
    if (f.exists() && f.isDirectory() && f.canWrite()) {
        return true;
    } else {
        return false;
    }
}

/**
 * Replaces each ^NAME^ with its varTab value. For example, "^INSTALLDIR^/bin" with
 * INSTALLDIR=/opt/p gives "/opt/p/bin". An unclosed delimiter or an unknown name returns null, and
 * there is no escape for a literal caret.
 */
private static String replaceVars(String str, Hashtable varTab) {
    if (str == null) {
        return null;
    }
    char varDelim = '^';
    int pos = 0;
    int delim;
    int nextDelim;
    String result = "";
    while ((delim = str.indexOf(varDelim, pos)) >= 0) {
        nextDelim = str.indexOf(varDelim, delim + 1);
        if (nextDelim < 0) {
            Services.trace(
                    "ERROR: replaceVars("
                            + str
                            + "): "
                            + "a variable is not closed");
            return null;
        }
        String key = str.substring(delim + 1, nextDelim);
        String val = (String) varTab.get(key);
        if (val == null) {
            Services.trace(
                    "ERROR: replaceVars("
                            + str
                            + "): "
                            + "variable ["
                            + key
                            + "] is NULL");
            return null;
        }
        // Appends the literal text before the opening delimiter, then the value; scanning resumes
        // just past the closing delimiter.
        result += str.substring(pos, delim);
        result += val;
        pos = nextDelim + 1;
    }
    // Adds the text after the last variable; a string with no delimiters is returned whole.
    result += str.substring(pos);
    return result;
}
} // END OF CLASS Installer
