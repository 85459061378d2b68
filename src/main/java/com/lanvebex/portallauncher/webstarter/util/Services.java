/*
 * Provides static helpers shared across the applet: tracing to standard output, localized popup
 * dialogs and a directory chooser, URL downloads and property loading, recursive deletion, and
 * running external commands. initialize must run first, because it stores the applet and finds the
 * enclosing Frame that the dialogs use as their owner. Commands go through executeCommandMinimized
 * or executeCommand. On Windows-type systems each command runs at once. On other systems commands
 * queue in commandsStack until a call marks the end, and flushCommands then joins them into one
 * shell line. doExecuteCommand launches the process, copies its output through StreamRedirector
 * threads, and can wait for it to end.
 */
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
 * This class gives access to common services of the WebStarter applet
 **/
public class Services
{
    // Singleton instance
    private static Services singleton = null;
    // Creator
    private static WebStarter fatherApplet;
    // For widgets
    protected static Frame mainFrame;

    /**
     * Makes initialize take effect only on its first call; later calls keep the first applet and
     * frame.
     */
    private static boolean initialized = false;
    
    // Types of messages, warning, error or information
    public final static int WARNING_MESSAGE = 0;
    /**
     * These three values select the title in the popup methods; any other value gets the info
     * title, like INFO_MESSAGE.
     */
    public final static int ERROR_MESSAGE = 1;
    public final static int INFO_MESSAGE = 2;
    
    public static Services getInstance()
    {
        if (singleton == null)
            singleton = new Services();
            
        return singleton;
    }
    
    public static void initialize(WebStarter fatherSetter)
    {
        if (initialized)
            return;
            
        initialized = true;
        
        getInstance();
        fatherApplet = fatherSetter;

        // Get parent frame
        Component parent = fatherApplet;
        
        // Walks up the AWT parent chain from the applet to the first enclosing Frame, which
        // becomes the owner of the popups and the file selector.
        while ( !(parent instanceof Frame) )
            parent = parent.getParent();
            
        mainFrame = (Frame) parent;
    }

    public static void trace(String msg)
    {
        System.out.println(msg);
    }

    public static Frame getMainFrame()
    {
        return mainFrame;
    }
    
    public static void printMessage(String message)
    {
        fatherApplet.printMessage(message);
    }

    /**
     * On Unix-type systems this simply delegates. On the Windows NT id, the command is prefixed so
     * that cmd.exe runs it through "start" in a minimized window and waits for it. Other Windows
     * ids pass the parameters through unchanged.
     */
    public static boolean executeCommandMinimized(String[] asParams, boolean waitForEnding, boolean atEndOfCommands)
    {
        // Not needed for unix-type
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_UNIX)
            return executeCommand(asParams, waitForEnding, atEndOfCommands);
            
        // On Windows, use the following hack in order to start commands minimized
        String[] asWinParams = null;
        
        // Only this Windows id gets the "start /MIN" wrapper
        if (SecurityCalls.getInstance().getOsId() == SecurityCalls.OS_WINDOWS_NT)
        {
            // Completes args with minimized option
            asWinParams = new String[asParams.length + 6];
            asWinParams[0] = "cmd.exe";
            asWinParams[1] = "/C";
            asWinParams[2] = "start";
            asWinParams[3] = "/MIN";
            asWinParams[4] = "/WAIT";
            // The first quoted argument of "start" is taken as the window title, so the real
            // command beginning at index 6 is not mistaken for a title.
            asWinParams[5] = "\"internal\"";
            System.arraycopy(asParams, 0, asWinParams, 6, asParams.length);
        }
        else
            asWinParams = asParams;

        return executeCommand(asWinParams, waitForEnding, atEndOfCommands);
    }

    // Commands stack
    private static Vector commandsStack = new Vector();

    /**
     * On Windows-type systems the command runs immediately and waitForEnding applies to it alone.
     * Elsewhere the command is queued in the static commandsStack and true is returned without
     * running anything. The whole queue runs only when atEndOfCommands is true, and then
     * waitForEnding applies to the joined command.
     */
    public static boolean executeCommand(String[] params, boolean waitForEnding, boolean atEndOfCommands)
    {
        // Windows executes each command at once, other systems chain the commands
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
            return doExecuteCommand(params, waitForEnding);

        // Push command
        commandsStack.addElement(params);

        // Flush commands if end
        if (atEndOfCommands)
            return flushCommands(waitForEnding);
        else
            return true;
    }

    /**
     * Wraps the parameter in single quotes so the shell treats it as one literal word. An embedded
     * quote closes the quoting, adds an escaped quote, and reopens it: it's becomes 'it'\''s'.
     */
    private static String quoteForShell(String param)
    {
        StringBuffer sbQuoted = new StringBuffer("'");

        for (int i = 0; i < param.length(); i++)
        {
            char c = param.charAt(i);

            if (c == '\'')
                sbQuoted.append("'\\''");
            else
                sbQuoted.append(c);
        }

        sbQuoted.append('\'');
        return sbQuoted.toString();
    }

    /**
     * Turns one queued command into a single line of text for the shell. On Unix-type systems each
     * parameter is single-quoted. Otherwise each ';' is escaped with a backslash and parameters
     * containing a space are wrapped in double quotes. Parameters are separated by one space, and
     * an empty array yields null.
     */
    private static String getLineCommand(String[] commands)
    {
        String sOneCall = null;
        
        for (int index = 0; index < commands.length; index ++)
        {
            String param = commands[index];

            // Unix-type: single-quote the whole parameter for the shell
            if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_UNIX)
            {
                param = quoteForShell(param);

                if (sOneCall == null)
                    sOneCall = param;
                else
                    sOneCall += " " + param;
                // The Unix-type branch skips the semicolon and space handling, because the single
                // quotes already protect both.
                continue;
            }
            
            // Escape each ';' contained in the parameter
            int intern = -1;
            
            if ((intern = param.indexOf(';')) >= 0)
            {
                String sTheParam = param.substring(0, intern);
                int intern_old;
                
                // The loop builds the escaped text piece by piece. For "a;b;c" the first ';' is at
                // 1, giving "a", then "a\;b" when the ';' at 3 is found. After the loop the last
                // piece is added, giving "a\;b\;c".
                while (true)
                {
                    intern_old = intern;
                    intern = param.indexOf(';', intern+1);
                    if (intern < 0)
                        break;
                    sTheParam = sTheParam + "\\;" + param.substring(intern_old+1, intern);
                }
                sTheParam = sTheParam + "\\;" + param.substring(intern_old+1);
                param = sTheParam;
            }

            // Add quotes if necessary (if space inside parameter)
            if (param.indexOf(" ") >= 0)
                param = "\"" + param + "\"";

            if (sOneCall == null)
                sOneCall = param;
            else
                sOneCall += " " + param;
        }

        return sOneCall;
    }

    /**
     * An empty queue counts as success. A single queued command runs as its own argument array
     * without any shell. Two or more are joined with "&&", so each command runs only if the
     * previous one succeeded. The queue is always cleared before the command is executed, whatever
     * the result.
     */
    public static boolean flushCommands(boolean waitForEnding)
    {
        if (commandsStack.size() == 0)
            return true;

        if (commandsStack.size() == 1)
        {
            String[] params = (String[]) commandsStack.elementAt(0);

            // Clear commands stack
            commandsStack.removeAllElements();
            return doExecuteCommand(params, waitForEnding);
        }

        // Get first command
        String sOneCall = getLineCommand((String[])commandsStack.elementAt(0));

        String command = "&&";
        String[] realParams = null;

        // Add other commands
        for (int i = 1; i < commandsStack.size(); i++)
            sOneCall += " " + command + " " + getLineCommand((String[])commandsStack.elementAt(i));

        // The joined line needs a shell to interpret "&&" and the quoting: sh on Unix-type
        // systems, cmd.exe on the NT id, and command.com otherwise. For example, [chmod,+x,a]
        // followed by [b] on Unix becomes sh -c "'chmod' '+x' 'a' && 'b'".
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_UNIX)
            realParams = new String[] { "/usr/bin/sh", "-c", sOneCall };
        else if (SecurityCalls.getInstance().getOsId() == SecurityCalls.OS_WINDOWS_NT)
            realParams = new String[] { "cmd.exe", "/C", sOneCall };

        // Other Windows systems
        else
            realParams = new String[] { "command.com", "/C", sOneCall };

        // Clear commands stack
        commandsStack.removeAllElements();

        return doExecuteCommand(realParams, waitForEnding);
    }
    
    /**
     * Returns false only when launching or waiting throws. Without waiting, a successful launch
     * returns true. With waiting, the result is true for exit code 0 and false for any other exit
     * code that is observed.
     */
    private static boolean doExecuteCommand(String[] params, boolean waitForEnding)
    {
        // Build one line command for trace
        String sOneCall = "";
        
        for (int index = 0; index < params.length; index ++)
            sOneCall += " " + params[index];
            
        // Write logs
        trace("Execute [" + sOneCall + "]");

        try
        {
            Process process = SecurityCalls.getInstance().exec(params);

            // Both output streams of the child are copied to System.out by their own threads, so a
            // child that writes a lot does not block on a full pipe.
            StreamRedirector processInput = new StreamRedirector(process.getInputStream(), System.out, "OUTPUT Gobbler");
            StreamRedirector processError = new StreamRedirector(process.getErrorStream(), System.out, "ERROR Gobbler");
            
            // Start goblers
            processInput.start();
            processError.start();
            
            if (waitForEnding)
            {
                // Windows: wait directly for the process
                if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
                    return  (process.waitFor() == 0);
                
                // Other platforms poll for the process exit
                int ifNumTries = 20;
                // Non-Windows systems poll instead of blocking: 20 tries 500 ms apart, about 10
                // seconds in all. After that the method returns true even though the process is
                // still running.
                int ifMilliSecondDelay = 500;
                
                for (int i = 0; i < ifNumTries; i ++)
                {
                    try
                    {
                        Thread.sleep(ifMilliSecondDelay);
                    }
                    catch ( Exception e )
                    {
                    }
                    
                    try
                    {
                        // exitValue throws while the process is still running. The catch then
                        // checks whether either redirector has seen the end marker in the output,
                        // and if so counts the run as successful without an exit code.
                        int i_returnCode = process.exitValue();
                        return (i_returnCode == 0);
                    }
                    catch ( Exception e )
                    {
                        // Process still running: if a gobler has seen the ending marker, assume the process has finished
                        if ((processError.isFinished() || processInput.isFinished()))
                        {
                            trace("detected process ending marker");
                            return true;
                        }
                    }
                }
                
                //Process has not returned in time
                return true;
            }

            // Not asked to wait for ending, leave
            else
                return true;
        }
        catch (Exception e)
        {
            trace("Error");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the URL content into the destination file in 1024-byte chunks. It returns false if
     * the URL or the file cannot be opened, if a read or write fails, or if closing the output
     * fails. The input is closed on every path after it has been opened.
     */
    public static boolean downloadHTTP(String sp_URL, File filep_Dest)
    {
        InputStream inLocal = null;

        try
        {
            inLocal = (new URL(sp_URL)).openStream();
        }
        catch (Exception eError)
        {
            eError.printStackTrace();
            return false;
        }

        OutputStream outLocal = null;

        try
        {
            outLocal = SecurityCalls.getInstance().newFileOutputStream(filep_Dest);
        }
        catch (Exception eError)
        {
            eError.printStackTrace();
            try { inLocal.close(); } catch (Exception eErrorIgnored) {}
            return false;
        }

        byte[] ab_Buffer = new byte[1024];
        int ii_BytesRead = 0;
        boolean b_Downloaded = true;

        try
        {
            while ((ii_BytesRead = inLocal.read(ab_Buffer)) > 0)
                outLocal.write(ab_Buffer, 0, ii_BytesRead);
        }
        catch (Exception eError)
        {
            eError.printStackTrace();
            b_Downloaded = false;
        }

        try { inLocal.close(); } catch (Exception eErrorIgnored) {}
        try { outLocal.close(); } catch (Exception eErrorIgnored) { b_Downloaded = false; }

        return b_Downloaded;
    }

    /**
     * Returns null, not an empty table, when the URL cannot be opened or parsed. Language relies
     * on this and falls back to returning keys.
     */
    public static Properties getPropertiesFromURL(String sp_URL)
    {
        InputStream isLocal = null;

        try
        {
            isLocal = (new URL(sp_URL)).openStream();
        }
        catch (Exception eError)
        {
            Services.trace("Couldn't open [" + sp_URL + "]");
            return null;
        }

        Properties propResult = new Properties();

        try
        {
            propResult.load(isLocal);
        }
        catch (IOException eioError)
        {
            Services.trace("Couldn't load properties from [" + sp_URL + "]");
            propResult = null;
        }

        try { isLocal.close(); } catch (Exception eError) {}
        return propResult;
    }

    /**
     * Deletes a file or a whole directory tree depth first. A path that does not exist counts as
     * deleted. Because of the short-circuit &&, once one child fails the remaining children are
     * not tried and the directory itself is kept.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir.exists() == false)
            return true;

        if (dir.isFile())
            return dir.delete();

        boolean b_Deletion = true;
        String[] asFiles = dir.list();

        for (int i = 0; i < asFiles.length; i++)
            b_Deletion = b_Deletion && deleteDir(SecurityCalls.getInstance().newFile(dir, asFiles[i]));

        if (b_Deletion)
            return dir.delete();

        return false;
    }

    // Make a file executable using the chmod command
    public static boolean makeExecutable(File f, boolean atEndOfCommands)
    {
        // Windows, just returns ok
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
            return true;

        File[] af = new File[1];
        af[0] = f;
        return makeExecutable(af, atEndOfCommands);
    }

    // Make files executable using the chmod command
    public static boolean makeExecutable(File[] f, boolean atEndOfCommands)
    {
        // Windows, just returns ok
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
            return true;

        // Builds a single "chmod +x" call listing every path, and runs it with waitForEnding set.
        // On Unix it is only queued unless atEndOfCommands is true. Windows-type systems return
        // true without changing anything.
        String[] asCMD = new String[f.length + 2];

        asCMD[0] = "chmod";
        asCMD[1] = "+x";

        for (int i = 0; i < f.length; i++)
            asCMD[i + 2] = f[i].getPath();

        return executeCommandMinimized(asCMD, true, atEndOfCommands);
    }

    /**
     * Asks the browser to display the URL in the target window with this name.
     */
    public static void showURL(URL url)
    {
        fatherApplet.getAppletContext().showDocument(url, "JVM Download");
    }

    // Print message without ack
    public static void printNonAckMessage(int type, String message)
    {
        // Create a popoup for warning message
        String windowTitle = null;
        
        // The title key depends on the type, and the popup has a single localized OK button.
        switch (type)
        {
            case WARNING_MESSAGE:
                windowTitle = Language.getInstance().getWidgetString("warning_title");
                break;
            case ERROR_MESSAGE:
                windowTitle = Language.getInstance().getWidgetString("error_title");
                break;
            default:
                windowTitle = Language.getInstance().getWidgetString("info_title");
        }

        // Create popup
        PopupWindow myPopup = new PopupWindow(mainFrame, windowTitle, false, message, new String[]{Language.getInstance().getWidgetString("basic.Ok")});

        // Put popup window in the middle of the screen
        Dimension mainDimension = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension popupDimension = myPopup.getSize();

        // Centres the popup on the screen. For example, a 1024x768 screen and a 300x200 popup give
        // the position (362, 284).
        myPopup.setLocation((mainDimension.width - popupDimension.width) / 2, (mainDimension.height - popupDimension.height) / 2);

        // Show popup
        myPopup.show();
    }

    // Print message with ack
    public static void printAckMessage(int type, String message)
    {
        // Create a popoup for warning message
        String windowTitle = null;
        
        // Same as printNonAckMessage except that the PopupWindow receives true instead of false as
        // its third argument.
        switch (type)
        {
            case WARNING_MESSAGE:
                windowTitle = Language.getInstance().getWidgetString("warning_title");
                break;
            case ERROR_MESSAGE:
                windowTitle = Language.getInstance().getWidgetString("error_title");
                break;
            default:
                windowTitle = Language.getInstance().getWidgetString("info_title");
        }

        // Create popup
        PopupWindow myPopup = new PopupWindow(mainFrame, windowTitle, true, message, new String[]{Language.getInstance().getWidgetString("basic.Ok")});

        // Put popup window in the middle of the screen
        Dimension mainDimension = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension popupDimension = myPopup.getSize();

        myPopup.setLocation((mainDimension.width - popupDimension.width) / 2, (mainDimension.height - popupDimension.height) / 2);

        // Show popup
        myPopup.show();
    }

    // Ask confirmation for the passed question
    public static boolean askConfirmation(int type, String message)
    {
        // Create a popoup for warning message
        String windowTitle = null;
        
        switch (type)
        {
            case WARNING_MESSAGE:
                windowTitle = Language.getInstance().getWidgetString("warning_title");
                break;
            case ERROR_MESSAGE:
                windowTitle = Language.getInstance().getWidgetString("error_title");
                break;
            default:
                windowTitle = Language.getInstance().getWidgetString("info_title");
        }

        // Retrieve button labels
        String okLabel = Language.getInstance().getWidgetString("basic.Yes");
        String cancelLabel = Language.getInstance().getWidgetString("basic.No");

        // Create popup
        PopupWindow myPopup = new PopupWindow(mainFrame, windowTitle, true, message, new String[]{okLabel, cancelLabel});

        // Put popup window in the middle of the screen
        Dimension mainDimension = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension popupDimension = myPopup.getSize();

        myPopup.setLocation((mainDimension.width - popupDimension.width) / 2, (mainDimension.height - popupDimension.height) / 2);

        // Show popup
        myPopup.show();

        // Verify user input
        String sClickedButton = myPopup.getClickedButton();

        // Only a click on the localized Yes label counts as confirmation. The No button or no
        // recorded click, where getClickedButton returns null, gives false.
        if (sClickedButton != null && sClickedButton.equals(okLabel))
            return true;
        else
            return false;
    }

    /**
     * Shows a FileSelector that lists only directories and is centred on the screen. It returns
     * null when no file name was chosen. Otherwise it returns the directory string and the file
     * name joined directly, with no separator added.
     */
    public static String askDirectory(String title, String currentDir, String initialPath, int mode)
    {
        // Get a file selector
        FileSelector fs = new FileSelector(mainFrame, title, mode);

        fs.setModal(true);
        fs.setDirectory(currentDir);
        fs.setFile(initialPath);
        fs.setFilenameFilter(new DirectoryFilter());

        // Put popup window in the middle of the screen
        Dimension mainDimension = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension popupDimension = fs.getSize();

        fs.setLocation((mainDimension.width - popupDimension.width) / 2, (mainDimension.height - popupDimension.height) / 2);
        
        fs.show();

        // User canceled selection
        if (fs.getFile() == null)
            return null;
        // Return selected directory
        else
            return fs.getDirectory() + fs.getFile();
    }
}
