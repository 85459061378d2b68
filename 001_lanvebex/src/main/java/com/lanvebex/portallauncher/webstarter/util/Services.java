package com.lanvebex.portallauncher.webstarter.util;

import com.lanvebex.portallauncher.webstarter.WebStarter;
import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.awt.PopupWindow;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

/**
 * Generic services of the launcher. Basically, it's a set of
 * convenience functions.
 */
public class Services {
	private static Services singleton;
	private static boolean initialized = false;
	private static WebStarter fatherApplet;
	protected static Frame mainFrame;

	/**
	 * Return the only instance of this class.
	 */
	public static Services getInstance() {
		if (singleton == null) singleton = new Services();

		return singleton;
	}

	/**
	 * Initialization of this singleton
	 * @param applet the applet that is the main father of this launcher.
	 */
	public static void initialize(WebStarter applet) {
		if (initialized) return;
		initialized = true;
		
		getInstance(); // Just to force it to be created!
		fatherApplet = applet;

		Component c = fatherApplet;
		while (! (c instanceof Frame)) c = c.getParent();
		mainFrame = (Frame) c;
	}

	/**
	 * Trace issued by the launcher
	 * @param pattern Trace to print.
	 */
	public static void trace(String pattern) {
		System.out.println(pattern);
	}

	/**
	 * @return main frame of this launcher, needed to locate dialogs or other window's stuff.
	 */
	public static Frame getMainFrame() {
		return mainFrame;
	}

	/**
	 * Print a message in the log window
	 * @param message Message to print
	 */
	public static void printMessage(String message) {
		fatherApplet.printMessage(message);
	}

	/**
	 * Under Windows OS, execute a command minimized (nothing under UNIX).
	 * @param cmdArray Command array to execute.
	 * @param wait 
	 *   - true should wait for the end of the process
	 *   - false should be as fast as possible.
	 */
	public static boolean executeCommandMinimized(String[] cmdArray, boolean wait, boolean flushNow) {
		if (SecurityCalls.getInstance().getOsType() == 1) {
			return executeCommand(cmdArray, wait, flushNow);
		} 

		
		String[] finalArray = null;
		
		// Under windows we execute a minimized "start"
		if (SecurityCalls.getInstance().getOsId() == 7) {
			finalArray = new String[cmdArray.length + 6];

			int index;
			finalArray[index = 0] = "cmd.exe";
			finalArray[++index] = "/C";
			finalArray[++index] = "start";
			finalArray[++index] = "/MIN";
			finalArray[++index] = "/WAIT";
			finalArray[++index] = "\"internal\""; // necessary to enclose the command execution
			System.arraycopy(cmdArray,0, finalArray, ++index, cmdArray.length);
		} else {
			finalArray = cmdArray;
		}

		return executeCommand(finalArray, wait, flushNow);
	}

	/**
	 * Stack of commands that can be executed in the same row.
	 */
	private static Vector commandsStack = new Vector();
	
	/**
	 * Execute a command.
	 * @param cmdArray Command array to execute.
	 * @param wait 
	 *   - true should wait for the end of the process
	 *   - false should be as fast as possible.
	 * @return true if execution is as asked (sync or not)
	 */
	public static boolean executeCommand(String[] cmdArray, boolean wait, boolean flushNow) {
		if (SecurityCalls.getInstance().getOsType() == 2)
			return doExecuteCommand(cmdArray, wait);

		commandsStack.addElement(cmdArray);

		if (flushNow == false) return true;

		return flushCommands(wait);
	}

	/**
	 * Build a command line from the given command array.
	 * @param cmdArray command array
	 * @return command as string 
	 */
	private static String getLineCommand(String[] cmdArray) {
		String commandString = null;
		boolean posixShell = SecurityCalls.getInstance().getOsType() == 1;
		for (int i = 0; i < cmdArray.length; i++) {
			String param = cmdArray[i];
			int previousIndex = -1;
			int currentIndex;
			if (posixShell) {
				param = quoteForPosixShell(param);
			} else if ((currentIndex = param.indexOf(';')) >= 0) {
				String strBase = param.substring(0, currentIndex);
				previousIndex = currentIndex;
				while ((currentIndex = param.indexOf(';', ++currentIndex)) >= 0) {
					strBase += "\\;" + param.substring(previousIndex + 1, currentIndex);
					previousIndex = currentIndex;
				}
				param = strBase + "\\;" +  param.substring(previousIndex + 1);
			}

			if (!posixShell && param.indexOf(" ") >= 0) param = "\"" + param + "\"";
			
			if (commandString == null)
				commandString = param;
			else
				commandString += " " + param;
		}
		
		return commandString;
	}

	/**
	 * Quote a parameter so that a POSIX shell passes it as one literal word.
	 * @param param parameter to quote
	 * @return quoted parameter
	 */
	private static String quoteForPosixShell(String param) {
		StringBuffer sb = new StringBuffer(param.length() + 2);
		sb.append('\'');
		for (int j = 0; j < param.length(); j++) {
			char c = param.charAt(j);
			if (c == '\'') sb.append("'\\''");
			else sb.append(c);
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * Flush commands that has been previously passed to method
	 * : public static boolean executeCommand(String[], boolean, boolean)
	 * They are chained with "&&" and run in a single shell execution.
	 * @param wait
	 *        - true should wait for the end of the process
	 *        - false should be as fast as possible.
	 * @return true if execution is as asked (sync or not)
	 */
	public static boolean flushCommands(boolean wait) {
		if (commandsStack.size() == 0) return true;
		else if (commandsStack.size() == 1) {
			String[] cmdArray = (String[]) commandsStack.elementAt(0);
			commandsStack.removeAllElements();
			return doExecuteCommand(cmdArray, wait);
		}

		String commandString = getLineCommand((String[]) commandsStack.elementAt(0));
		String separator = "&&";
		for (int i = 1; i < commandsStack.size(); i++) {
			commandString += " " + separator + " " + getLineCommand((String[]) commandsStack.elementAt(i));
		}

		String[] command = null;
		if (SecurityCalls.getInstance().getOsType() == 1) {
			command = new String[] {"/usr/bin/sh", "-c", commandString};
		} else if (SecurityCalls.getInstance().getOsId() == 7) {
			command = new String[] {"cmd.exe", "/C", commandString};
		} else {
			command = new String[] {"command.com", "/C", commandString};
		}
		
		commandsStack.removeAllElements();
		return doExecuteCommand(command, wait);
	}

	/**
	 * Execute a command. Do not use directly this method. Method
	 * public static boolean executeCommand(String[], boolean, boolean)
	 * offers the ability to run several commands in one execution.
	 * @param cmdArray Command array to execute.
	 * @param wait 
	 *   - true should wait for the end of the process
	 *   - false should be as fast as possible.
	 * @return true if execution is as asked (sync or not)
	 */
	private static boolean doExecuteCommand(String[] cmdArray, boolean wait) {
		String line = "";
		for (int i = 0; i < cmdArray.length; i++) line += " " + cmdArray[i];
		trace("Execute [" + line + "]");

		try {
			Process p = SecurityCalls.getInstance().exec(cmdArray);

			StreamRedirector errorGobbler
			   = new StreamRedirector(p.getInputStream(), System.out, "ERROR Gobbler");

			StreamRedirector outputGobbler
			   = new StreamRedirector(p.getErrorStream(), System.out, "OUTPUT Gobbler");

			// kick them off
			errorGobbler.start();
			outputGobbler.start();

			// Wait the process to complete to exit
			if (wait) {
				if (SecurityCalls.getInstance().getOsType() != 2) {
					int waitTime = 5;
					int waitDelta = 500;
					for (int i = 0; i < waitTime; i++) {
						try {Thread.sleep(waitDelta);} catch (Exception ex) {}
						try {
							return (p.exitValue() == 0);
						} catch (Exception ex) {}
					}
					return true;
				} else {
					if (p.waitFor() != 0) return false;
				}
			}

			return true;

		} catch (Exception ex) {
			trace("Error");
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Download a file via HTTP protocol
	 * @param urlStr url location of file (full path!!)
	 * @param localFile where to store the file
	 * @return false if the URL or the local file couldn't be opened
	 */

	public static boolean downloadHTTP(String urlStr, java.io.File localFile) {

		// Open the input stream
		InputStream in = null;
		try {
			URL url = new URL(urlStr);
			in = url.openStream();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		// Open the Output Stream
		OutputStream out = null;
		try {out = SecurityCalls.getInstance().newFileOutputStream(localFile);} catch (Exception ex) {
			ex.printStackTrace();
			try {in.close();} catch (Exception ex2) {}
			return false;
		}

		// Download file
		byte[] data = new byte[1024];
		int length;
		try {
			while ((length = in.read(data)) > 0) {
				out.write(data, 0, length);
			}
		} catch (Exception ex) {ex.printStackTrace();}

		// Clean up
		try {in.close();} catch (Exception ex) {}
		try {out.close();} catch (Exception ex) {}

		return true;
	}

	/**
	 * Load properties from a URL
	 * @param urlStr url location of file (full path!!)
	 * @return the properties
	 */
	public static Properties getPropertiesFromURL(String urlStr) {
		InputStream in = null;
		try {
			URL url = new URL(urlStr);
			in = url.openStream();
		} catch (Exception ex) {
			Services.trace("Couldn't open [" + urlStr + "]");
			return null;
		}

		// Load properties
		Properties props = new Properties();
		try {props.load(in);} catch (IOException ex) {
			Services.trace("Couldn't load properties from [" + urlStr + "]");
			props = null;
		}

		// Clean up
		try {in.close();} catch (Exception ex) {}

		return props;
	}

	/**
	 * Delete a directory
	 * @param dir Directory to delete
	 */
	public static boolean deleteDir(File dir) {
		if (!dir.exists()) return true;
		else if (dir.isFile()) return dir.delete();

		boolean allfilesdeleted = true;

		String[] files = dir.list();
		for (int i = 0; i < files.length; i++) {
			allfilesdeleted = allfilesdeleted
				&& deleteDir(SecurityCalls.getInstance().newFile(dir, files[i]));
		}
		if (allfilesdeleted) return dir.delete();
		else return false;
	}

/**
	 * Make a file executable. (UNIX only)
	 * @param file file to make exec (refers to a single file!)
	 * @param wait 
	 *   - true runs the queued commands now
	 *   - false only queues the command.
	 * @return true if everything was executed properly
	 */
	public static boolean makeExecutable(File file, boolean wait) {
		if (SecurityCalls.getInstance().getOsType() == 2) return true;

		return makeExecutable(new File[] {file}, wait);
	}

	/**
	 * Make files executable. (UNIX only)
	 * @param files files to make exec
	 * @param wait 
	 *   - true runs the queued commands now
	 *   - false only queues the command.
	 * @return true if everything was executed properly
	 */
	public static boolean makeExecutable(File[] files, boolean wait) {
		if (SecurityCalls.getInstance().getOsType() == 2) return true;

		String[] command = new String[files.length + 2];
		command[0] = "chmod";
		command[1] = "+x";
		for (int i = 0; i < files.length; i++)
			command[i + 2] = files[i].getPath();

		return executeCommandMinimized(command, true, wait);
	}

	/**
	 * Show the given URL in the default browser
	 * @param url URL to show
	 */
	public static void showURL(URL url) {
		fatherApplet.getAppletContext().showDocument(url, "JVM Download");
	}

	/**
	 * Print a message with no ack need
	 * @param messageType Message type (ERROR/WARNING/INFO)
	 * @param message Message to print
	 */
	public static void printNonAckMessage(int messageType, String message) {
		String title = null;
		switch (messageType) {
			case WARNING_MESSAGE:
				title = Language.getInstance().getWidgetString("warning_title");
				break;
			case ERROR_MESSAGE:
				title = Language.getInstance().getWidgetString("error_title");
				break;
			case INFO_MESSAGE:
			default:
				title = Language.getInstance().getWidgetString("info_title");
				break;
		}

		// Create a popup
		PopupWindow popup = new PopupWindow(mainFrame, title, false, message, new String[] {
			Language.getInstance().getWidgetString("basic.Ok"),
		});

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = popup.getSize();
		int leftPosition  = (screenSize.width  - frameSize.width ) / 2;
		int topPosition   = (screenSize.height - frameSize.height) / 2;
		popup.setLocation(leftPosition, topPosition);
		popup.show();
	}

	/**
	 * Print a message with Ok button
	 * @param messageType Message type (ERROR/WARNING/INFO)
	 * @param message Message to print
	 */
	public static void printAckMessage(int messageType, String message) {
		String title = null;
		switch (messageType) {
			case WARNING_MESSAGE:
				title = Language.getInstance().getWidgetString("warning_title");
				break;
			case ERROR_MESSAGE:
				title = Language.getInstance().getWidgetString("error_title");
				break;
			case INFO_MESSAGE:
			default:
				title = Language.getInstance().getWidgetString("info_title");
				break;
		}

		// Create a popup
		PopupWindow popup = new PopupWindow(mainFrame, title, true, message, new String[] {
			Language.getInstance().getWidgetString("basic.Ok"),
		});

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = popup.getSize();
		int leftPosition  = (screenSize.width  - frameSize.width ) / 2;
		int topPosition   = (screenSize.height - frameSize.height) / 2;
		popup.setLocation(leftPosition, topPosition);
		popup.show();
	}

	/**
	 * Ask a confirmation from user
	 * @param messageType Message type (ERROR/WARNING/INFO)
	 * @param message Message to print
	 */
	public static boolean askConfirmation(int messageType, String message) {
		String title = null;
		switch (messageType) {
			case WARNING_MESSAGE:
				title = Language.getInstance().getWidgetString("warning_title");
				break;
			case ERROR_MESSAGE:
				title = Language.getInstance().getWidgetString("error_title");
				break;
			case INFO_MESSAGE:
			default:
				title = Language.getInstance().getWidgetString("info_title");
				break;
		}

		String yes = Language.getInstance().getWidgetString("basic.Yes");
		String no = Language.getInstance().getWidgetString("basic.No");

		// Create a popup
		PopupWindow popup = new PopupWindow(mainFrame, title, true, message, new String[] {
			yes, no,
		});

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = popup.getSize();
		int leftPosition  = (screenSize.width  - frameSize.width ) / 2;
		int topPosition   = (screenSize.height - frameSize.height) / 2;
		popup.setLocation(leftPosition, topPosition);
		popup.show();

		// Here we do modal mode already
		String answer = popup.getClickedButton();
		return ((answer != null) && answer.equals(yes));
	}

	/**
	 * Ask directory via a Directory/File Selector
	 * @param title Title of dialog
	 * @param initialDir initial dir
	 * @param initialFilename filename selected in the initial dir
	 * @param selectionMode selection mode of the FileSelector
	 * @return path of selected filename, null otherwise.
	 */
	public static String askDirectory(String title, String initialDir, String initialFilename, int selectionMode) {
		FileSelector fs = new FileSelector(mainFrame, title, selectionMode);
		fs.setModal(true);
		fs.setDirectory(initialDir);
		fs.setFile(initialFilename);

		fs.setFilenameFilter(new DirectoryFilter());

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = fs.getSize();
		int leftPosition  = (screenSize.width  - frameSize.width ) / 2;
		int topPosition   = (screenSize.height - frameSize.height) / 2;
		fs.setLocation(leftPosition, topPosition);
		
		fs.show();

		if (fs.getFile() == null) return null;

		return fs.getDirectory() + fs.getFile();
	}

	public static final int WARNING_MESSAGE = 0;
	public static final int ERROR_MESSAGE   = 1;
	public static final int INFO_MESSAGE    = 2;
}
