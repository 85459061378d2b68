package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * InfoGatherer is a singleton. It downloads the 'InfoProg' helper program and
 * runs it lazily (on the first getXXX call) to gather information about the
 * local environment.
 */
public class InfoGatherer {
private static InfoGatherer singleton;

/**
 * downloadStatus takes one of these values:
 * <p> ST_NO />default value. Not downloaded yet
 * <p> ST_OK />download OK.
 * <p> ST_ERROR /download failed.
 */
private static int ST_NO = 0;
private static int ST_ERROR = 1;
private static int ST_OK = 2;
private int downloadStatus = ST_NO;		// initial
private String exeSourceUrl;			// input from initialize()
private File destDir;							// temp dir the exe is downloaded into
private String destFileName;			// input from initialize()
private File exeFile;							// exe file from destDir and destFileName
private Properties infoProgProperties;	// output from downloaded exeFile

private Vector args = new Vector();
private Vector envVars = new Vector();

public void initialize(String exeSourceUrl, String destFileName) {
	this.exeSourceUrl = exeSourceUrl;
	this.destFileName = destFileName;
	downloadStatus = ST_NO;
	exeFile = null;
	infoProgProperties = null;
}

public static InfoGatherer getInstance() {
	if (singleton == null)
		singleton = new InfoGatherer();
	return singleton;
}

// parameters setters / getters
public void setAllowedJVMs(String str) {
	if (str == null)
		return;
	Vector v = new Vector();
	StringTokenizer st = new StringTokenizer(str, ";");
	while (st.hasMoreTokens()) {
		String aToken = st.nextToken();
		// OS type 2 is Windows
		if (aToken.toLowerCase().equals("jview") && SecurityCalls.getInstance().getOsType() == 2)
			needJview();
		else
			v.addElement(aToken);
	}
	if (v.size() > 0) {
		String[] possibleJVMs = new String[v.size()];
		v.copyInto(possibleJVMs);
		needJDKInstall(possibleJVMs);
	}
}

public void needJDKInstall(String possibleJVMs[]) {
	if (args.contains("-findjdk"))
		return;
	if (possibleJVMs.length > 0) {
		args.addElement("-findjdk");
		String str = possibleJVMs[0];
		for (int i=1; i < possibleJVMs.length; i++)
			str += ';' + possibleJVMs[i];
		args.addElement(formatArg(str));
	}
}

public void needJview() {
	if (!args.contains("-findjview"))
		args.addElement("-findjview");
}

public void setSupposedJVMDir(String path) {
	if (path == null || path.length() == 0)
		return;
	if (args.contains("-supposedJVM"))
		return;
	args.addElement("-supposedJVM");
	args.addElement(formatArg(path));
}

public void setSupposedTmpDir(String path) {
	if (path == null || path.length() == 0)
		return;
	if (args.contains("-supposedTmp"))
		return;
	args.addElement("-supposedTmp");
	args.addElement(formatArg(path));
}



public void needTmpDir() {
	if (!args.contains("-tmpdir"))
		args.addElement("-tmpdir");
}

public void findPreviousInstall(String installStartStr) {
	if (!args.contains("-findInstall")) {
		args.addElement("-findInstall");
		args.addElement(formatArg(installStartStr));
	}
}

public void needEnvVar(String varname) {
	if (!envVars.contains(varname)) {
		envVars.addElement(varname);
	}
}

public JVMInstall getJVMInstall() {
	String exe = getInfo("jvmexe");
	String classes = getInfo("jvmclasses");
	if (exe == null || classes == null)
		return null;
	JVMInstall jvmInst = new JVMInstall();
	jvmInst.exe = exe;
	jvmInst.classes = classes;
	String version = getInfo("jvmversion");
	jvmInst.version = version;
	if (version != null && version.equals("-1"))
		jvmInst.vm_id = 1;
	return jvmInst;
}

public String getTmpDir() {
	return getInfo("tmpdir");
}

public String getEnvVar(String varname) {
	return getInfo("env " + varname);
}

public String getPreviousInstallParam(String key) {
	return getInfo("previous " + key);
}

/** keys used:
 * <BR> previous &lt;key&gt;
 * <BR> env &lt;varname&gt;
 * <BR> tmpdir
 * <BR> jvmexe
 * <BR> jvmclasses
 * <BR> jvmversion
 */
private String getInfo(String key) {
	if (infoProgProperties == null)
		gatherInfo();
	return (String)infoProgProperties.get(key);
}

/** the path of the downloaded 'InfoProg' executable, or null if there is none */
public String getGathererLocation() {
	if (infoProgProperties == null)
		gatherInfo();
	if (exeFile == null)
		return null;
	else
		return exeFile.getPath();
}

/**
 * gathers all the info required so far by running InfoProg, downloading it
 * first if that has not been done yet
 */
private void gatherInfo() {
	Vector v = (Vector)args.clone();
	for (int i=0; i<envVars.size(); i++) {
		v.addElement("-getenv");
		v.addElement(envVars.elementAt(i));
	}
	if (v.size() > 0) {
		String[] params = new String[v.size()];
		v.copyInto(params);
		infoProgProperties = getPropertiesFromInfoProg(params);
	}
}

public void cleanup() {
	// delete the download dir
	if (destDir != null)
		Services.deleteDir(destDir);

	// reset the guts
	downloadStatus = ST_NO;
	exeFile = null;
	infoProgProperties = null;
}

/**
 * Return a Properties Object which is a list of things gathered about the
 * environment. Its keys come from the infos.properties file generated by the
 * process. Returns an empty Properties if the download failed.
 */
public Properties getPropertiesFromInfoProg(String[] args) {
	Properties outProps = new Properties();	// resulting props, we fill it if possible

	if (downloadStatus == ST_NO)
		downloadInfoProg(exeSourceUrl, destFileName);
	if (downloadStatus == ST_ERROR)
		return outProps;

	// run InfoProg with the correct args
	File resultFile = SecurityCalls.getInstance().newFile(destDir, "infos.properties");
	String[] cmdArgs = new String[args.length + 3];
	cmdArgs[0] = formatArg(exeFile.getPath());
	cmdArgs[1] = "-out";
	cmdArgs[2] = formatArg(resultFile.getPath());
	System.arraycopy(args, 0, cmdArgs, 3, args.length);
	Services.executeCommand(cmdArgs, true, true);

	// read the info file to fill the Props
	readInfoFile(resultFile, outProps);

	return outProps;
}

/**
 * Download the exe file to a temp area
 *
 * @param sourceUrl URL where to download data
 * @param fileName the name of the exe file to create
 */
private void downloadInfoProg(String sourceUrl, String fileName) {
	downloadStatus = ST_ERROR;	// assume problems

	// create a temp dir
	String aDirName = ".preinst";			// username is added, the . is for hiding it
	String aHome = SecurityCalls.getInstance().getSystemProperty("user.home");	// origin 1
	String aUserName = SecurityCalls.getInstance().getSystemProperty("user.name");	// suffix: _<username>
	String aUserDir = SecurityCalls.getInstance().getSystemProperty("user.dir");	// origin 2

	if (aUserName != null && !aUserName.equals(""))
		aDirName += "_" + aUserName;

	// determine where we should try this
	String[] dirsToTest = null;
	if (SecurityCalls.getInstance().getOsType() == 2) {
		if (aUserDir != null && aUserDir.length() > 0) {
			// also try the parent of the current directory
			int i = aUserDir.lastIndexOf(File.separator);
			if (i > 0)
				aUserDir = aUserDir.substring(0, i);
			dirsToTest = new String[] {aHome, "C:\\TEMP", "C:\\TMP", "C:", aUserDir};
		}
		else
			dirsToTest = new String[] {aHome, "C:\\TEMP", "C:\\TMP", "C:"};
	}
	else	// UNIX
		dirsToTest = new String[] {aHome, "/tmp"};


	String aTempDir = null;
	for (int i=0; i<dirsToTest.length; ++i) {
		// successively try directory as root
		aTempDir = dirsToTest[i] + File.separator + aDirName;
		destDir = SecurityCalls.getInstance().newFile(aTempDir);
		if (destDir == null || !destDir.exists() && !destDir.mkdir()) {
			Services.trace("Couldn't create temp dir ["+aTempDir+"] -> skip");
			destDir = null;		// mark to retry
			continue;
		}

		// check that we can write in this dir
		File aTestFile = SecurityCalls.getInstance().newFile(destDir, "write.test");
		OutputStream fos = null;
		try {
			fos = SecurityCalls.getInstance().newFileOutputStream(aTestFile);
			Date d = new Date();
			fos.write(("test file written on "+d).getBytes());
			fos.close();
			break;	// we can write to this dir, so keep it -> go directly to download
		}
		catch (Exception e) {
			Services.trace("["+aTempDir+"] is not writable -> skip");
			try {fos.close();} catch (Exception e2) {}
			destDir = null;		// mark to retry
			continue;
		}
	}

	// if nothing worked -> return void
	if (destDir == null) {
		Services.trace("Couldn't find any temp dir");
		return;		// could not find a temp area
	}

	// do the download
	exeFile = SecurityCalls.getInstance().newFile(destDir, fileName);
	Services.getInstance();
	Services.trace("downloading " + sourceUrl + " to " + exeFile.getPath() + " ...");

	if (!Services.downloadHTTP(sourceUrl, exeFile)) {
		Services.trace("Couldn't download [" + sourceUrl + "]");
		return;		// could not download correctly
	}

	if (!Services.makeExecutable(exeFile, false)) {
		Services.trace("Couldn't make [" + exeFile.getPath() + "] executable.");
		// don't return -> try running it anyway
	}

	downloadStatus = ST_OK;	// all went fine
}


private String formatArg(String param) {
	if (param == null)
		param = "";
	if (SecurityCalls.getInstance().getOsType() == 2)
		return new StringBuffer().append("\"").append(param).append("\"").toString();
	else
		return param;
}

///////////////////// Register using InfoProg ////////////////////////////////////////

public boolean registerShadowInstall(String name, String root) {
	int os = SecurityCalls.getInstance().getOsType();
	if (os != 2)
		return false;
	if (downloadStatus == ST_NO)
		downloadInfoProg(exeSourceUrl, destFileName);
	if (downloadStatus == ST_ERROR)
		return false;

	String[] cmdArgs = new String[7];
	cmdArgs[0] = formatArg(exeFile.getPath());
	cmdArgs[1] = "-register";
	cmdArgs[2] = formatArg(name);
	cmdArgs[3] = "shadow";
	cmdArgs[4] = formatArg(root);
	cmdArgs[5] = "0";
	cmdArgs[6] = "0";

	// run InfoProg with the correct args
	return Services.executeCommand(cmdArgs, true, true);
}

public boolean registerOfficialInstall(String name, String root, boolean todesktop, boolean tomenu, String menuname, String desktopshortcutname, String desktopshortcuttext) {
	int os = SecurityCalls.getInstance().getOsType();
	if (os != 2)
		return false;
	if (downloadStatus == ST_NO)
		downloadInfoProg(exeSourceUrl, destFileName);
	if (downloadStatus == ST_ERROR)
		return false;

	Vector vcmds = new Vector();
	vcmds.addElement(formatArg(exeFile.getPath()));
	vcmds.addElement("-register");
	vcmds.addElement(formatArg(name));
	vcmds.addElement("install");
	vcmds.addElement(formatArg(root));
	vcmds.addElement(todesktop ? "1" : "0");
	vcmds.addElement(tomenu ? "1" : "0");
	if (todesktop || tomenu) {
		vcmds.addElement(formatArg(menuname));
		vcmds.addElement(formatArg(desktopshortcutname));
		vcmds.addElement(formatArg(desktopshortcuttext));
	}

	String[] cmdArgs = new String[vcmds.size()];
	vcmds.copyInto(cmdArgs);

	// run InfoProg with the correct args
	return Services.executeCommand(cmdArgs, true, true);
}

public boolean createShortcut(String shortcutOnDesktopPath, String targetPath, String shortcutName, String shortcutIconPath, String startFolder) {
	int os = SecurityCalls.getInstance().getOsType();
	if (os != 2)
		return false;
	if (shortcutOnDesktopPath == null || targetPath == null)
		return false;
	if (downloadStatus == ST_NO)
		downloadInfoProg(exeSourceUrl, destFileName);
	if (downloadStatus == ST_ERROR)
		return false;

	String[] cmdArgs = new String[7];
	cmdArgs[0] = formatArg(exeFile.getPath());
	cmdArgs[1] = "-createShortcut";
	cmdArgs[2] = formatArg(shortcutOnDesktopPath);
	cmdArgs[3] = formatArg(targetPath);
	cmdArgs[4] = formatArg(shortcutName);
	cmdArgs[5] = formatArg(shortcutIconPath);
	cmdArgs[6] = formatArg(startFolder);

	// run InfoProg with the correct args
	return Services.executeCommand(cmdArgs, true, true);
}


/**
 * each line of the file that InfoProg creates looks like: key=value
 *
 * @param in InputStream
 * @return an array of strings, 'key' in pos 0, 'val' in pos 1,
 * or null for a line without '='
 * @throws IOException at the end of the stream
 */
private static String[] readArgVal(InputStream in) throws IOException {
	StringBuffer sbKey = new StringBuffer(64);
	int c;
	while ((c = in.read()) > 0) {
		if (c == '=')
			return new String[]{sbKey.toString(), readVal(in)};
		else if (c == 10)
			return null;
		sbKey.append((char)c);
	}
	throw new IOException("End of steam");
}

/**
 * read the value (until its end by \r\n or \n)
 */
private static String readVal(InputStream in) throws IOException {
	StringBuffer sbVal = new StringBuffer(64);
	int c;
	while ((c = in.read()) > 0) {
		if (c == 13) {
			in.read();		// assume it's 10
			return sbVal.toString();
		}
		else if (c == 10)
			return sbVal.toString();
		else
			sbVal.append((char)c);
	}
	throw new IOException("End of steam");
}

/**
 * put info in a Properties table.
 * @param file File to read
 * @param vIntoProperties Properties Object in which to store the properties
 */
public static boolean readInfoFile(File file, Properties vIntoProperties) {
	InputStream fis = null;	//for infos.properties
	try {
		fis = SecurityCalls.getInstance().newFileInputStream(file);
	}
	catch (IOException e) {
		Services.trace("error while reading Info file [" + file + "]:");
		e.printStackTrace();
		return false;		// cannot read any key
	}

	// read the info and add the params, until the end of the stream
	try {
		String[] vals;
		while (true) {
			vals = readArgVal(fis);
			if (vals != null)
				vIntoProperties.put(vals[0], vals[1]);
		}
	}
	catch (IOException e) {
		try {fis.close();} catch (Exception e2) {}
		return true;
	}
}


protected void finalize() throws Throwable {
	Services.trace("InfoGatherer.finalize()");
	super.finalize();
}

//////////////////////////////////// helper functions ///////////////////////////////////////////////////////

/**
 * scan a string for usage of variables and gather them into the 'to be gathered' list
 */
public void parseForVars(String str) {
	if (str == null)
		return;
	int pos = 0;
	int len = 0;
	int start = 0;
	while ((pos = str.indexOf('%', start)) >= 0) {
		len = str.indexOf('%', pos + 1);
		if (len < 0) {
			Services.trace("ERROR: a variable is not closed in parameter [" + str + "]");
			break;
		}
		needEnvVar(str.substring(pos+1, len));
		start = len + 1;
	}
}

public String replaceEnvVar(String str) {
	if (str == null)
		return null;
	String out = "";
	int start = 0;
	int pos = 0;
	int len = 0;
	String envStr = "";
	while ((pos = str.indexOf('%', start)) >= 0) {
		len = str.indexOf('%', pos + 1);
		if (len < 0) {
			Services.trace("ERROR: replaceEnvVar("+str+"): a variable is not closed");
			return null;
		}
		String varname = str.substring(pos+1, len);
		envStr = getEnvVar(varname);
		if (envStr == null) {
			Services.trace("ERROR: replaceEnvVar("+str+"): variable ["+varname+"] is NULL");
			return null;
		}
		out += str.substring(start, pos) + envStr;
		start = len + 1;
	}
	out += str.substring(start);

	// switch the file separators to the Windows one
	if (SecurityCalls.getInstance().getOsType() == 2)
		out = out.replace('/', '\\');

	return out;
}
}
