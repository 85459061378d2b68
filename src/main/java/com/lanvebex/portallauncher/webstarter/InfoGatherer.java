package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * Downloads the InfoGatherer tool on the client side and parses the new file.
 * 
 */
public class InfoGatherer {

    /**
     * Single shared instance handed out by getInstance, so every field below is shared by all
     * callers.
     */
    private static InfoGatherer singleton;

	// variables for download_status
	private static int ST_NO = 0;
	/**
	 * ST_NO: no download tried yet. ST_ERROR: an attempt failed, and later calls return early
	 * instead of retrying. ST_OK: the helper is on disk.
	 */
	private static int ST_ERROR = 1;
	private static int ST_OK = 2;
	
	private String exeSourceUrl;
	/**
	 * Temp folder picked by downloadInfoProg; it holds the helper, the extra downloads and
	 * infos.properties, and cleanup deletes it whole.
	 */
	private File destDir;
	private String destFileName;
	private File exeFile;
	/**
	 * Parsed helper output; null means not gathered yet, which makes getInfo run gatherInfo.
	 */
	private Properties infoProgProperties;
	private int downloadStatus = ST_NO;

	private File dllFile;
	/**
	 * Read by the download loop and the install step; set from outside through setBVS80Installed.
	 */
	private boolean bVS80Installed = false;
	/**
	 * Set by CheckVS80Installation when only some component groups are found; switches msiexec
	 * from /i to /fa.
	 */
	private boolean bVS80Repair = false;
	// Visual Studio 8 Install File (Only inside InstallDSSoftwarePrerequisite...msi)
	private String sVSInstallFile = null;
	/**
	 * Gates both the download of the prerequisites package and its msiexec run.
	 */
	private boolean bChkVSForInstall = false;

	/**
	 * Flags for the helper, each flag name added at most once (checked by contains), with its
	 * value right after it where it has one.
	 */
	private Vector args = new Vector();
	/**
	 * Variable names to query; gatherInfo turns each into a "-getenv NAME" pair at run time.
	 */
	private Vector envVars = new Vector();
	// vector: source url for dlls
	private Vector dllSourceURLVect = null  ;
	// vector: destination file names
	private Vector dllDestNameVect = null ;

    /**
     * Resets the download state and cached results so the next query downloads again; collected
     * flags and env names are kept.
     */
    public void initialize(String exeSourceUrl, String destFileName) {
        this.exeSourceUrl = exeSourceUrl;
        this.destFileName = destFileName;
        downloadStatus = ST_NO;
        exeFile = null;
        infoProgProperties = null;
    }

    /**
     * The two vectors are paired by index; the loop count comes from the URL vector, so the name
     * vector must be at least as long.
     */
    public void initializeDLL(Vector dllSourceURLVect, Vector dllDestNameVect) {
       this.dllSourceURLVect = dllSourceURLVect;
       this.dllDestNameVect = dllDestNameVect;
       downloadStatus = ST_NO;
    }


    public static InfoGatherer getInstance() {
        if(singleton == null)
            singleton = new InfoGatherer();

        return singleton;
    }

	/**
	 * Splits on ';'. On Windows a "jview" entry (any case) becomes -findjview and the rest go to
	 * -findjdk. E.g. "jview;1.4;1.5" gives -findjview and -findjdk "1.4;1.5". Elsewhere "jview"
	 * stays in the list.
	 */
	public void setAllowedJVMs(String jvms) {
		if(jvms == null)
			return;
		
		Vector rightJVM = new Vector();
		StringTokenizer st = new StringTokenizer(jvms, ";");
		while(st.hasMoreTokens()) {
			String jvm = st.nextToken();
			if(jvm.toLowerCase().equals("jview") && SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
				needJview();
			else
				rightJVM.addElement(jvm);
		}
		
		if(rightJVM.size() > 0) {
			String jvmArray[] = new String[rightJVM.size()];
			rightJVM.copyInto(jvmArray);
			needJDKInstall(jvmArray);
		}

	}

	/**
	 * Passes the running JVM's java.home as the value, added without formatArg quoting.
	 */
	public void setJavaHome() {
		Services.trace("Inside setJavaHome");

		if(!args.contains("-findJavaHome")) {
			args.addElement("-findJavaHome");

			String javahome = System.getProperty("java.home");
			args.addElement(javahome);		
				
		}

	}

	/**
	 * Rejoins the entries with ';' into one quoted value; an empty array or a second call adds
	 * nothing.
	 */
	public void needJDKInstall(String rightJVM[]) {
		if(!args.contains("-findjdk") && rightJVM.length > 0) {
			args.addElement("-findjdk");
			String jvmList = rightJVM[0];
			for(int i = 1; i < rightJVM.length; i++)
				jvmList += ";" + rightJVM[i];
			args.addElement(formatArg(jvmList));
		}
	}

	public void needJview() {
		if(!args.contains("-findjview"))
			args.addElement("-findjview");
	}
	
	/**
	 * Null or empty values are ignored, and the first accepted value wins.
	 */
	public void setSupposedJVMDir(String supposedJVMDir) {
		if(supposedJVMDir == null || supposedJVMDir.length() == 0)
			return;
		if(! args.contains("-supposedJVM")) {
			args.addElement("-supposedJVM");
			args.addElement(formatArg(supposedJVMDir));
		}
	}
	
	public void setSupposedTmpDir(String supposedTmpDir) {
		if(supposedTmpDir == null || supposedTmpDir.length() == 0)
			return;
		if(! args.contains("-supposedTmp")) {
			args.addElement("-supposedTmp");
			args.addElement(formatArg(supposedTmpDir));
		}
	}

	public void needTmpDir() {
		if(! args.contains("-tmpdir"))
			args.addElement("-tmpdir");
	}

	/**
	 * Only the first app name is sent; later calls are ignored.
	 */
	public void findPreviousInstall(String app) {
		if(! args.contains("-findInstall")) {
			args.addElement("-findInstall");
			args.addElement(formatArg(app));
		}
	}

	public void needEnvVar(String varname) {
		if(! envVars.contains(varname))
			envVars.addElement(varname);
	}

	/**
	 * Reading any key triggers gathering on first use. Returns null unless both jvmexe and
	 * jvmclasses were reported; a jvmversion of "-1" marks the install as VM_MS.
	 */
	public JVMInstall getJVMInstall() {
		String jvm_exe = getInfo("jvmexe");
		String jvm_classes = getInfo("jvmclasses");
		String javapath = getInfo("javapath");
		String javaexefile = getInfo("javaexefile");

		if(jvm_exe == null || jvm_classes == null)
			return null;

		JVMInstall install = new JVMInstall();
		install.exe = jvm_exe;
		install.classes = jvm_classes;

		String jvmversion = getInfo("jvmversion");
		install.version = jvmversion; 

		if(jvmversion != null && jvmversion.equals("-1"))
			install.vm_id = JVMInstall.VM_MS;

        install.javapath = javapath;
		install.javaexefile = javaexefile;
				
		return install;

	}

	public String getTmpDir() {
		return getInfo("tmpdir");
	}

	/**
	 * Helper output keys carry a prefix and a space, e.g. name PATH is looked up as "env PATH".
	 */
	public String getEnvVar(String name) {
		return getInfo("env " + name);
	}

	public String getPreviousInstallParam(String name) {
		return getInfo("previous " + name);
	}

	/**
	 * Reads infos.properties straight from the per-user folder, without running the helper.
	 * Returns null if that file is absent, null if the key is missing, and "" if reading fails.
	 */
	public String getPreviousInstallParamVS(String name) {
		Services.trace("getPreviousInstallParamVS(" + name +")");
		
		String previousInstallParam = "";
		String userHome = SecurityCalls.getInstance().getSystemProperty("user.home");
		String userName = SecurityCalls.getInstance().getSystemProperty("user.name");
	       
	    FileInputStream fInStream = null;
		Properties infoFileProperties = new Properties() ;
		 
		String infoFilePath = "";
		
		String osName = System.getProperty("os.name");

		// Same Vista/7 folder rule as downloadInfoProg, so this points at the file the helper
		// wrote there.
		if (osName.indexOf("Windows Vista") != -1 || osName.indexOf("Windows 7") != -1) {
			infoFilePath = userHome + "\\AppData\\Local\\Temp\\Low"+ "\\.preinst_" + userName  + "\\infos.properties";	
		} else {
			infoFilePath = userHome + "\\.preinst_" + userName  + "\\infos.properties";
		}
		
		Services.trace("Path for Info.Properties = " + infoFilePath);

		try {
			File propFile = new File(infoFilePath);
			if (!propFile.isFile()) {
				return null ;
			}

			fInStream = new FileInputStream(infoFilePath);
			// Properties.load ends a key at the first whitespace, so "previous app=..." would land
			// under "previous". The readInfoFile pass stores the full "previous app" key.
			infoFileProperties.load(fInStream);
			InfoGatherer.readInfoFile(propFile, infoFileProperties);
			
			previousInstallParam = (String) infoFileProperties.get("previous " + name);
			Services.trace("Previous Path found = " + previousInstallParam);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { if (fInStream != null) fInStream.close(); } catch (IOException e) {}
		}

		return previousInstallParam;
	}

	private String getInfo(String item) {
		if(infoProgProperties == null)
			gatherInfo();
		return (String) infoProgProperties.get(item);
	}

    /**
     * Forces gathering first. Returns null when no helper was downloaded, either because the
     * download failed or because no flags were collected, so gatherInfo never ran.
     */
    public String getGathererLocation() {
        if(infoProgProperties == null)
            gatherInfo();
        if(exeFile == null)
            return null;
        return exeFile.getPath();
    }

	private void gatherInfo() {
		// Works on a clone so the -getenv pairs are not stored permanently in args. E.g. envVars
		// {PATH} appends "-getenv", "PATH" unquoted.
		Vector all_args = (Vector) args.clone();
		for(int i = 0; i < envVars.size(); i++) {
			all_args.addElement("-getenv");
			all_args.addElement(envVars.elementAt(i));
		}

		// With no flags at all the helper is never run and the cache stays null.
		if(all_args.size() > 0) {
			String args[] = new String[all_args.size()];
			all_args.copyInto(args);
			infoProgProperties = getPropertiesFromInfoProg(args);
		}

	}

	/**
	 * Deletes the temp folder with everything in it and clears the state, so the next query
	 * downloads and runs the helper again.
	 */
	public void cleanup() {
        if(destDir != null)
            Services.deleteDir(destDir);
		downloadStatus = ST_NO;
		exeFile = null;
		infoProgProperties = null;
	}


	/**
	 * Downloads the helper once, returning empty properties if that fails. It then optionally runs
	 * the prerequisites installer, runs the helper as "exe -out results <args>", and parses the
	 * results file.
	 */
	public Properties getPropertiesFromInfoProg(String args[]) {


        Properties properties = new Properties() ;


        if(downloadStatus == ST_NO)
			downloadInfoProg(exeSourceUrl, destFileName);

		if(downloadStatus == ST_ERROR)
			return properties;

			// Are we Trying to Install VS80
			if(isBChkVSForInstall()) {
				if (isBVS80Installed()) {
					Services.trace("DS Plugin or VS80 is already installed");
				} else {
					Services.trace("DS Plugin or VS80 is not installed.Installing DS Plugin...");
					
					// Builds "msiexec /i|/fa <package> /q"; /fa is the repair mode chosen when
					// CheckVS80Installation found only some components.
					String[] cmdVSInstalls = new String[4];
					cmdVSInstalls[0] = "msiexec";
					cmdVSInstalls[2] = formatArg(sVSInstallFile);
					cmdVSInstalls[3] = "/q";

					if (bVS80Repair)
						cmdVSInstalls[1] = "/fa";
					else 
						cmdVSInstalls[1] = "/i";
					
					Services.executeCommand(cmdVSInstalls, true, true);	
			
				}
			}

			// If this file cannot be opened after the run, readInfoFile returns false and the
			// properties stay empty.
			File results = SecurityCalls.getInstance().newFile(destDir, "infos.properties");

			// Three leading slots: helper path, "-out", results path. On Windows both paths are
			// quoted by formatArg.
			String fullCommandLine[] = new String[args.length + 3];
			fullCommandLine[0] = formatArg(exeFile.getPath());
			fullCommandLine[1] = "-out";
			fullCommandLine[2] = formatArg(results.getPath());
			System.arraycopy(args, 0, fullCommandLine, 3, args.length);

			Services.executeCommand(fullCommandLine, true, true);

			readInfoFile(results, properties);

		return properties;
	}

	private void downloadInfoProg(String exeSourceUrl, String destFileName) {
        // Marked as error up front, so each early return below leaves ST_ERROR; only the last line
        // sets ST_OK.
        downloadStatus = ST_ERROR;
		// Create a temp directory on the client side.
		String prefix = ".preinst";
		String userHome = SecurityCalls.getInstance().getSystemProperty("user.home");

		String userName = SecurityCalls.getInstance().getSystemProperty("user.name");

		String userDir = SecurityCalls.getInstance().getSystemProperty("user.dir");

		// Folder name is ".preinst" or ".preinst_<user.name>" when a user name is known.
		if(userName != null && !userName.equals(""))
			prefix += ("_" + userName);

		String dirs[] = null;

		if(SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS) {
			String osName = System.getProperty("os.name");
			if (osName.indexOf("Windows Vista") != -1 || osName.indexOf("Windows 7") != -1) {
				userHome += "\\AppData\\Local\\Temp\\Low";
			}
			if(userDir != null && userDir.length() > 0) {
				// Takes the parent of user.dir, e.g. "C:\apps\bin" becomes "C:\apps". A separator
				// at index 0 or no separator leaves it unchanged.
				int iSlash = userDir.lastIndexOf(File.separator);
				if(iSlash > 0)
					userDir = userDir.substring(0, iSlash);
				dirs = new String[] {userHome, "C:\\TEMP", "C:\\TMP", "C:", userDir};
			} else
				dirs = new String[] {userHome, "C:\\TEMP", "C:\\TMP", "C:"};
		} else
			dirs = new String[] {userHome, "/tmp"};


		// Candidates are tried in order; the first one that exists or can be created and accepts a
		// test write is kept in destDir.
		for(int i = 0; i < dirs.length; i++) {
			// E.g. "C:" gives "C:\.preinst_u1" on Windows, and /tmp gives "/tmp/.preinst_u1"
			// elsewhere.
			String dirPath = dirs[i] + File.separator + prefix;

			destDir = SecurityCalls.getInstance().newFile(dirPath);

			// mkdir creates only the last level, so a candidate whose parent is missing is
			// skipped.
			if(destDir == null || (!destDir.exists() && !destDir.mkdir())) {
				Services.trace("Couldn't create temp dir [" + dirPath + "] -> skip");
				destDir = null;
				continue;
			}

			// test if writable
			File writableTest = SecurityCalls.getInstance().newFile(destDir, "write.test");
			// The write.test file stays in the folder; success breaks out with destDir set.
			OutputStream outst = null;
			try{
				outst = SecurityCalls.getInstance().newFileOutputStream(writableTest);
				Date date = new Date();
				outst.write(("test file written on "+date).getBytes());
				outst.close();
				// writable -> OK
				break;
			} catch(Exception e) {
				Services.trace("[" + dirPath + "] is not writable -> skip");
				try{
					// outst is null if opening failed; the exception that close call throws is
					// swallowed below.
					outst.close();
				}
				catch(Exception e1){
				}
				destDir = null;
			}

		}
		if(destDir == null) {
			Services.trace("Couldn't find any temp dir");
			return;
		}

		// Each file is saved under its paired name. The first failed download returns with
		// ST_ERROR, so the helper itself is not fetched.
		if(dllSourceURLVect != null && dllDestNameVect != null) {
			int iNumDllFiles = dllSourceURLVect.size() ;

			// download and rename files
			for(int i = 0; i < iNumDllFiles; i++) {
				dllFile = SecurityCalls.getInstance().newFile(destDir, (String)dllDestNameVect.elementAt(i));
				String dllURL = (String)dllSourceURLVect.elementAt(i);

				Services.trace("Download Files := " + dllFile.getName());

				// download the prerequisites installer only if visual studio 8 has to be installed,
				// and only the one matching the processor type
				if (dllFile.getName().startsWith("InstallDSSoftwarePrerequisites")) {
					if (isBVS80Installed() || !isBChkVSForInstall()) {
						Services.trace("Ignoring " + dllFile.getName() + " for downloading.");
						continue;
					} else {
						// x86 takes the _x86 package; AMD64 and IA64 take the x86_x64 one. Any
						// other pairing is skipped by continue.
						String sProcessor = getProcessorType();
						if (sProcessor.equalsIgnoreCase("x86") && dllFile.getName().equalsIgnoreCase("InstallDSSoftwarePrerequisites_x86.msi")) { 
								sVSInstallFile = dllFile.getPath();
	                        } else if (sProcessor.equalsIgnoreCase("AMD64") && dllFile.getName().equalsIgnoreCase("InstallDSSoftwarePrerequisites_x86_x64..msi")) {
                                	sVSInstallFile = dllFile.getPath();
                        } else if (sProcessor.equalsIgnoreCase("IA64") && dllFile.getName().equalsIgnoreCase("InstallDSSoftwarePrerequisites_x86_x64..msi")) {
								sVSInstallFile = dllFile.getPath();
						} else
							continue;
					}
				}
				Services.trace("downloading " + dllURL + " to " + dllFile.getPath() + "...");
				if(!Services.downloadHTTP(dllURL, dllFile)) {
					Services.trace("Couldn't download [" + dllURL + "]");
					return;
				}
			}

		}

		exeFile = SecurityCalls.getInstance().newFile(destDir, destFileName);
		Services.getInstance();
		Services.trace("downloading " + exeSourceUrl + " to " + exeFile.getPath() + " ...");
		if(!Services.downloadHTTP(exeSourceUrl, exeFile)) {
			Services.trace("Couldn't download [" + exeSourceUrl + "]");
			return;
		}

		// Failing to set the executable bit is only traced; the status still becomes ST_OK.
		if(!Services.makeExecutable(exeFile, false)) {
			Services.trace("Couldn't make [" + exeFile.getPath() + "] executable.");
		}

        downloadStatus = ST_OK;
    }

    /**
     * Null becomes "". On Windows the value is wrapped in double quotes so paths with spaces stay
     * one argument, e.g. C:\Program Files\x becomes "C:\Program Files\x".
     */
    private String formatArg(String arg) {
		if(arg == null)
			arg = "";
		if(SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS) {
			return "\"" + arg + "\"";
		} else
			return arg;
	}


	/**
	 * Windows only. Runs "exe -register app shadow path 0 0", downloading the helper first if
	 * needed, and returns the result of executeCommand.
	 */
	public boolean registerShadowInstall(String app, String installedPath) {

		if(SecurityCalls.getInstance().getOsType() != SecurityCalls.OSTYPE_WINDOWS) {
			return false;
		}

		// the Gatherer has not been downloaded yet, do it now
		if(downloadStatus == ST_NO)
			downloadInfoProg(exeSourceUrl, destFileName);
		if(downloadStatus == ST_ERROR)
			return false;

		String args[] = new String[] {
			formatArg(exeFile.getPath()),
			"-register",
			formatArg(app),
			"shadow",
			formatArg(installedPath),
			"0",
			"0"
		};

		return Services.executeCommand(args, true, true);

	}

	/**
	 * Same command with "install" and 1/0 flags. Name, start file and icon are appended only when
	 * a shortcut or shell entry is wanted, e.g. makeShortcut true gives ... "1" "0" name start
	 * icon.
	 */
	public boolean registerOfficialInstall(String app, String installedPath, boolean makeShortcut, boolean shellSelected, String appName, String startFile, String iconPath) {

		if(SecurityCalls.getInstance().getOsType() != SecurityCalls.OSTYPE_WINDOWS) {
			return false;
		}

		// the Gatherer has not been downloaded yet, do it now
		if(downloadStatus == ST_NO)
			downloadInfoProg(exeSourceUrl, destFileName);
		if(downloadStatus == ST_ERROR)
			return false;

		Vector args = new Vector();

		args.addElement(formatArg(exeFile.getPath()));
		args.addElement("-register");
		args.addElement(formatArg(app));
		args.addElement("install");
		args.addElement(formatArg(installedPath));
		args.addElement(makeShortcut ? "1" : "0");
		args.addElement(shellSelected ? "1" : "0");
		if(makeShortcut || shellSelected) {
			args.addElement(formatArg(appName));
			args.addElement(formatArg(startFile));
			args.addElement(formatArg(iconPath));
		}

		String command[] = new String[args.size()];
		args.copyInto(command);

		return Services.executeCommand(command, true, true);


	}

	/**
	 * Windows only; a missing shortcut or target returns false. Null extra args become quoted
	 * empty strings.
	 */
	public boolean createShortcut(String shortcutFile, String targetFile, String arg1, String arg2, String arg3) {
		if(SecurityCalls.getInstance().getOsType() != SecurityCalls.OSTYPE_WINDOWS) {
			return false;
		}

		if(shortcutFile == null || targetFile == null)
			return false;

		// the Gatherer has not been downloaded yet, do it now
		if(downloadStatus == ST_NO)
			downloadInfoProg(exeSourceUrl, destFileName);
		if(downloadStatus == ST_ERROR)
			return false;

		String args[] = new String[] {
			formatArg(exeFile.getPath()),
			"-createShortcut",
			formatArg(shortcutFile),
			formatArg(targetFile),
			formatArg(arg1),
			formatArg(arg2),
			formatArg(arg3)
		};

		return Services.executeCommand(args, true, true);
	}

    /**
     * Reads key = value from input stream till the end of the line or till
     * there is no more data to read from the stream, whichever comes first.
     *
     * @return  string array containing [key, value], or null if the line has no '='
     */
    private static String[] readArgVal(InputStream in) throws IOException {

        StringBuffer sb = new StringBuffer(64);

        // first read key (up to '=')
        for(int c; (c = in.read()) > 0; ) {

            // The key stops at the first '=', so the value may itself hold '=', e.g. "previous
            // app=C:\x=y" gives key "previous app" and value "C:\x=y".
            if(c == '=') {
                // finished reading key --> go read value
                return new String[]{sb.toString(), readVal(in)};
            }
            // A line without '=' is consumed and dropped; returning null makes readInfoFile skip
            // it.
            if(c == '\n') {
                // no '=' found --> don't return anything
                return null;
            }

            sb.append((char)c);
        }

        // End of data while reading a key ends the parse in readInfoFile; a trailing partial line
        // without '=' is lost.
        throw new IOException("End of steam");
    }

    /**
     * Reads from in the value of an argument. The value terminates at the end
     * of the line ('\r' or '\n'), or if no data is left to read, whichever
     * case comes first.
     */
    private static String readVal(InputStream in) throws IOException {

        StringBuffer sb = new StringBuffer(64);

        for(int c; (c = in.read()) > 0;) {
            // Expects CRLF: the byte after '\r' is discarded without being checked.
            if(c == '\r') {
                // end of line, skip '\n' and return
                in.read();
                return sb.toString();
            } else if(c == '\n') {
                // end of line, return
                return sb.toString();
            } else {
                sb.append((char)c);
            }
        }

        // no data left: the value ends here
        return sb.toString();
    }

    /**
     * Read the given file and store it in the given properties.
     * This method will close the file.
     * 
     * @param file : File to read.
     * @param prop : Properties to modify.
     * @return Return true if the file has been read or false otherwise.
     */
	public static boolean readInfoFile(File file, Properties prop) {

		// content of info file
		InputStream in = null;
        try {
            in = SecurityCalls.getInstance().newFileInputStream(file);
        } catch (IOException e) {
            Services.trace("error while reading Info file ["+file+"]:");
            e.printStackTrace();
            return false;
        }

		// Later duplicates of a key overwrite earlier ones through put.
		try {

			String[] arg;

            // The loop ends only through the IOException from readArgVal, which is treated as end
            // of data.
            while(true) {
                arg = readArgVal(in);
                if(arg != null)
                    prop.put(arg[0], arg[1]);
            }
        } catch (IOException ioe) {
        	// thrown at the end of the stream
        }
        try {
            in.close();
        } catch(Exception e)
        {
            // ignore Exceptions on close

        }
        // Returns true whenever the file could be opened, even if parsing stopped early.
        return true;
    }

	protected void finalize() throws Throwable {
		// Only traces before normal finalization.
		Services.trace("InfoGatherer.finalize()");
		super.finalize();
	}

	/**
	 * Registers every name between a pair of '%' for lookup, e.g. "%TEMP%\x\%USER%" adds TEMP and
	 * USER. An unpaired '%' stops the scan, and names found before it are kept.
	 */
	public void parseForVars(String str) {
		if(str == null)
			return;

		int lastVarEnd = 0;
		for(int pos1 = 0; (pos1 = str.indexOf('%', lastVarEnd)) >= 0;) {
			int pos2 = str.indexOf('%', pos1 + 1);
			if(pos2 < 0) {
				Services.trace("ERROR: a variable is not closed in parameter [" + str + "]");
				break;
			}

			needEnvVar(str.substring(pos1 + 1, pos2));

			lastVarEnd = pos2 + 1;
		}
	}

	/**
	 * Must follow parseForVars before the first gather, since lookups read the cached helper
	 * output. E.g. "%TEMP%/a" with TEMP=C:\T gives "C:\T\a" on Windows. Returns null on an
	 * unclosed '%' or an unknown variable.
	 */
	public String replaceEnvVar(String str) {
		if(str == null)
			return null;

		String result = "";
		int lastVarEnd = 0;
		for(int pos1 = 0; (pos1 = str.indexOf('%', lastVarEnd)) >= 0;) {
			int pos2 = str.indexOf('%', pos1 + 1);
			if(pos2 < 0) {
				Services.trace("ERROR: replaceEnvVar(" + str + "): a variable is not closed");
				return null;
			}

			String varName = str.substring(pos1 + 1, pos2);
			String value = getEnvVar(varName);
			if(value == null) {
				Services.trace("ERROR: replaceEnvVar(" + str + "): variable [" + varName + "] is NULL");
				return null;
			}
			// Adds the literal text since the previous variable, then the value; the tail after
			// the last '%' is added after the loop.
			result += str.substring(lastVarEnd, pos1) + value;
			lastVarEnd = pos2 + 1;
		}
		result += str.substring(lastVarEnd);

		if(SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
			return result.replace('/', '\\');
		return result;
	}
	
	
	/**
	 * Falls back to PROCESSOR_ARCHITEW6432 when PROCESSOR_ARCHITECTURE is empty. If both are empty
	 * it traces and prints a stack trace, then still returns the empty string.
	 */
	public String getProcessorType() {
		 
		String sProcessorInfo = "";

		sProcessorInfo = System.getenv("PROCESSOR_ARCHITECTURE");
		// If OS is x64 and process is x86
		if (sProcessorInfo.length() <= 0)
			sProcessorInfo = System.getenv("PROCESSOR_ARCHITEW6432");
	
		// log an error if still empty
		if (sProcessorInfo.length() <= 0) {
			Services.trace("ERROR:Processor type null");
			try {
				throw new Exception("ERROR:Processor type null");
			} catch (Exception e) {
				 e.printStackTrace();
			}

		}
		Services.trace("Processor Type = " + sProcessorInfo); 
		return sProcessorInfo;
	}

	/**
	 * The argument has the form "<version>-<build>" split at the first '-', e.g. "abc-123" gives
	 * prefix text "ABC" and build "123"; with no '-' substring throws. Returns true only when all
	 * five component groups are present. When only some are present it sets bVS80Repair and
	 * returns false.
	 */
	public boolean CheckVS80Installation(String strVSversion) throws Exception {
		
		Services.trace("CheckVS80Installation(String strVSversion)");

		boolean bResult = false;
		int intVersion = 0;
		int intPos = 0;
		String strVersion = null;
		String strVer = null;
		File winSxS = null;
		
		intPos = strVSversion.indexOf('-');
		strVersion = strVSversion.substring(0, intPos);
		strVersion = strVersion.toUpperCase();
		strVer = strVSversion.substring(intPos + 1, strVSversion.length());
		String sProcessor = getProcessorType();
		sProcessor = sProcessor.toLowerCase();
		// Processor type is lower-cased and becomes the start of every folder-name prefix below.
		if (sProcessor.length() <= 0) {
			Services.trace("ERROR:Processor type null");
			throw new Exception();
		}

		String sWinPath = System.getenv("windir");
		String sWinSxSPath = sWinPath + "\\winsxs";
		if (sWinSxSPath.length() <= 0) {
			Services.trace("ERROR:Winsxs folder path null");
			throw new Exception();
		}
		winSxS = new File(sWinSxSPath);

		final String sProcType = sProcessor; 
		final String sVSVersion = strVersion; 
		
		// ATL file filter
		FilenameFilter filterATL = new FilenameFilter() {
			// Each filter matches winsxs entries starting with
			// "<processor>_<vendor>.<VERSION>.<component>_".
			final String sFilterATL = sProcType + "_" + "Microsoft." + sVSVersion + ".ATL_" ;
			public boolean accept(File dir, String fName) {
			   return fName.startsWith(sFilterATL);
			}
		};
		
		// CRT file filter
		FilenameFilter filterCRT = new FilenameFilter() {
			final String sFilterCRT = sProcType + "_" + "Microsoft." + sVSVersion + ".CRT_" ;
			public boolean accept(File dir, String fName) {
			   return fName.startsWith(sFilterCRT);
			}
		};

		// MFC file filter
		FilenameFilter filterMFC = new FilenameFilter() {
			final String sFilterMFC = sProcType + "_" + "Microsoft." + sVSVersion + ".MFC_" ;
			public boolean accept(File dir, String fName) {
			   return fName.startsWith(sFilterMFC);
			}
		};

		// MFCLOC file filter
		FilenameFilter filterMFCLOC = new FilenameFilter() {
			final String sFilterMFCLOC = sProcType + "_" + "Microsoft." + sVSVersion + ".MFCLOC_" ;
			public boolean accept(File dir, String fName) {
			   return fName.startsWith(sFilterMFCLOC);
			}
		};

		// OpenMP file filter
		FilenameFilter filterOpenMP = new FilenameFilter() {
			final String sFilterOpenMP = sProcType + "_" + "Microsoft." + sVSVersion + ".OpenMP_" ;
			public boolean accept(File dir, String fName) {
			   return fName.startsWith(sFilterOpenMP);
			}
		};

		int iATL = 0 ;
		int iCRT = 0 ;
		int iMFC = 0 ;
		int iMFCLOC = 0 ;
		int iOpenMP = 0 ;

		FilenameFilter[] arrFilters = new FilenameFilter[5];
		arrFilters[0] = filterATL;
		arrFilters[1] = filterCRT;
		arrFilters[2] = filterMFC;
		arrFilters[3] = filterMFCLOC;
		arrFilters[4] = filterOpenMP;
		
		int iFileCount = arrFilters.length;

		for (int i=0; i<iFileCount; i++) {

			// A null listing (folder unreadable or absent) counts as no match for that component.
			String[] strVSxs = winSxS.list(arrFilters[i]);
		
			
			if (!(strVSxs == null) && !(strVSxs.length == 0)) {
				
				for(int j=0;j<strVSxs.length;j++) {
					// A component counts as present once any matching entry name contains the
					// build text.
					if (strVSxs[j].contains(strVer)) {
						Services.trace(strVSxs[j] + " is available");
						
						if (i == 0)
							iATL = 1;
						else if (i == 1)
							iCRT= 1;
						else if (i == 2)
							iMFC= 1;
						else if (i == 3)
							iMFCLOC= 1;
						else if (i == 4)
							iOpenMP= 1;
							
					}
				}
			}
		}
		
		// All five found means installed; some found means a repair is needed; none found leaves
		// both results false.
		if (iATL != 0 && iCRT != 0 && iMFC != 0 && iOpenMP != 0 && iMFCLOC != 0 ) 
			bResult = true;
		else if (iATL != 0 || iCRT != 0 || iMFC != 0 || iOpenMP != 0 || iMFCLOC != 0 ) {
			Services.trace("VC80 is Installed...But repair is required as some of necessary files are missing");
			bVS80Repair = true;
		}

		return bResult;
	}

	public boolean isBVS80Installed(){
		return bVS80Installed;
	}

	/**
	 * Must be set before the first download for the prerequisites package to be skipped.
	 */
	public void setBVS80Installed(boolean bVS80Installed){

		Services.trace("bVS80Installed value = " + bVS80Installed);

		this.bVS80Installed = bVS80Installed;
	}

	public boolean isBChkVSForInstall(){
		return bChkVSForInstall;
	}

	/**
	 * Must be set before the first download, since the download loop reads it to decide whether to
	 * fetch the package.
	 */
	public void setBChkVSForInstall(boolean bChkVSForInstall){

		Services.trace("chkVSForInstall value = " + bChkVSForInstall);

		this.bChkVSForInstall = bChkVSForInstall;
		
	}
		
}
