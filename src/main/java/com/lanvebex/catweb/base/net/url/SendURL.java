/*
 * Delivers a list of URLs to a Portal process over local TCP sockets, starting Portal first if
 * needed. main parses options and first tries to connect to a running instance on the URL port. If
 * that fails and the user or -start allows it, startPortalWithURLs listens on the startup port,
 * runs the Portal command on a background thread and waits up to three minutes for Portal to
 * connect back. In both paths writeURLsOnSocket sends the URLs as a count followed by UTF strings.
 * If the launched process exits first, its listener sets exitRequest and connects to the startup
 * port so that the waiting accept returns.
 */
package com.lanvebex.catweb.base.net.url;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.EventObject;
import java.util.Vector;

public class SendURL {
	
	/**
	 * Called once per run, after the command has ended or failed to start.
	 */
	interface ProcessEventListener {
		void processExited(ProcessEvent ev);
	}
	class ProcessEvent extends EventObject {
		/**
		 * Holds -1 when the command could not be started or the wait was interrupted.
		 */
		int code ;
		String name ;
		public ProcessEvent(Object source, String name,int code) {
			super(source);
			this.code = code ;
			this.name = name ;	
		}
		public int getExitValue() {return code ;	}
		public String getProcessName() {return name ;}
	}
	class ProcessExec implements Runnable {
		Vector pelList = new Vector(); // list of ProcessEventListener
		String cmd ;
		String name ;
		public ProcessExec(String cmd) {this(cmd,cmd);}
		public ProcessExec(String cmd,String name) {
			this.cmd = cmd ;
			this.name = name ;
		}
		public void addProcessEventListener(ProcessEventListener l) {
			pelList.addElement(l);
		}
		public void removeProcessEventListener(ProcessEventListener l) {
			pelList.removeElement(l);
		}
		public void run() { // Start Portal and wait for its end
			
			int exitValue = -1 ;
			// The command is trimmed and split on runs of whitespace, with no quoting, so " portal
			// -x" becomes ["portal", "-x"]; the leading space that main adds is dropped.
			try {
				// its output goes nowhere: a pipe that nobody reads would block it
				Process p = new ProcessBuilder(cmd.trim().split("\\s+"))
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
				p.waitFor();
				exitValue = p.exitValue();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Couldn't start the command: ["+cmd+"]");
			} catch (InterruptedException e) {
				e.printStackTrace();
				System.out.println("Wait for end of process ["+cmd+"] interrupted");
			}
			ProcessEvent pe = new ProcessEvent(this,name,exitValue);
			// Listeners are told in the order they were added, on this worker thread, whether or
			// not the process ran.
			for (int i=0;i<pelList.size();i++) ((ProcessEventListener)pelList.elementAt(i)).processExited(pe);

		}
	}

	public final static int defUrlPort = 6245;
	/**
	 * With the defaults this is 6246, one above the URL port.
	 */
	public final static int defStartPort = defUrlPort+1;
	
	private int urlPort = defUrlPort ;
	private int startPort = defStartPort ;
	private String portalCmd ;
	/**
	 * Set by the exit listener, so that a connection accepted after Portal has exited counts as
	 * failure rather than as Portal's call-back.
	 */
	private boolean exitRequest = false ;
	
	public void setPortalCommand(String cmd) {
		portalCmd = cmd ;
	}
	
	public void setURLPort(int p) {
		urlPort = p ;
	}
	
	public void setStartupPort(int p) {
		startPort = p ;
	}

    
	/**
	 * Send the url to a running Portal
	 * @return true if Portal is running
	 */
	public boolean sendURLsToRunningPortal(String[] urls) {
        try {
    		// Connects to the URL port on the local host address; a refused connection throws
    		// IOException and leads to false.
    		Socket s = SecurityCalls.getInstance().newSocket(InetAddress.getLocalHost(),urlPort);
    		
    		writeURLsOnSocket(s, urls) ;
    		s.close();
    		return true;
        } catch ( IOException iox ) {
        			
        	//  Assume that Portal is not running...
        }
		return false ;
	}
	
	/**
	 * Start Portal and wait for its start-up.
	 * Returns when Portal calls back, exits or if TimeOut occurs
	 */
	public boolean startPortalWithURLs(String[] urls) {

		
		// Without a command nothing is launched and the call fails at once.
		if (portalCmd == null) return false ;
		
		ServerSocket ss = null;
		Socket s = null ;
		boolean ret = false;
		try {
			// Start Portal and wait for its end
			ProcessExec pe = new ProcessExec(portalCmd,"Portal start command");
			pe.addProcessEventListener(new ProcessEventListener() {
				public void processExited(ProcessEvent ev) {
					System.out.println("Portal exited on value: "+ev.getExitValue());
					// Set before the dummy connection, so the flag is already true when the main
					// thread's accept returns.
					exitRequest = true ;
					// unblock the main thread waiting on the server socket
					Socket socket = null ;
					try {
						socket = 
									SecurityCalls.getInstance()
									.newSocket(InetAddress.getLocalHost(),startPort);
					} catch ( IOException iox ) {
						System.out.println("couldn't bind on the socket...");
					}
					finally {
						if (socket != null) {
							try {socket.close();}
							catch (IOException iox) {}
						}
					}		
				}
				
			});
			// listen before the Portal starts, so that its call-back finds the socket
			System.out.println("Create server socket on port: " + startPort);
			// Opened before the process thread starts, so Portal cannot call back before anyone is
			// listening.
			ss = SecurityCalls.getInstance().newServerSocket(startPort);
			
			Thread t = new Thread(pe,"Portal session");
			t.start();
			
			System.out.println("Portal started - waiting for callback...");
			
			// We can't block the thread...
			ss.setSoTimeout(3*60*1000); // 3 minutes
			
			s = SecurityCalls.getInstance().accept(ss);
			if (exitRequest) {
				ret = false ;
			} else {
				writeURLsOnSocket(s, urls) ;
				ret = true ;
			}
			
		} catch ( InterruptedIOException iox )	{
			System.out.println("Timeout.");
		} catch ( IOException iox ) {
			System.out.println("Exception: "+iox.getMessage());
		} finally {
			// Both sockets are closed on every path, including timeouts and write failures.
			if (s != null) {
				try {s.close();}
				catch (IOException iox) {}
			}
			if (ss != null) {
				try {ss.close();}
				catch (IOException iox) {}
			}
		}	
		return ret ;
	}
	
	public static void main (String[] args) {

		SendURL sendURL = new SendURL();
		
		Vector urls = new Vector();
		
		boolean askUser = true ;

		boolean go = true ;
        
		 // -purl and -pstart use the next argument as the port. If that argument is missing,
		 // Integer.parseInt throws and main stops.
		 for (int i=0 ; i<args.length ; i++) {
		 	String arg = args[i] ;
			if (arg.equals("-purl"))     sendURL.setURLPort(Integer.parseInt(args[++i]));
			else if (arg.equals("-pstart"))  sendURL.setStartupPort(Integer.parseInt(args[++i]));
         else if (arg.equals("-start"))   { askUser = false ; go = true ; }
			else if (arg.equals("-nostart")) { askUser = false ; go = false ; }
			else if (arg.equals("-portalcmd")) {
				StringBuffer pc = new StringBuffer() ;
				// Every remaining argument is joined with a leading space, so "-portalcmd a b"
				// gives " a b". The break ends parsing, so no URLs can follow it.
				for (i++;i<args.length;i++) pc.append(" "+args[i]);
				sendURL.setPortalCommand(pc.toString()); break; // remaining args form the command
			}
			else if (arg.equals("-help")) {
				System.out.println("usage:");
				System.out.println("java [java options] SendURL [options] \"url1\" [\"url2\" \"url3\" ...]");
				System.out.println("Progam options:");
				System.out.println("-purl portnb  : to set the URL port (default: "+defUrlPort+")");
				System.out.println("-pstart portnb: to set the Startup port (default: "+defStartPort+")");
				System.out.println("-start        : Portal is started automatically if no running session is detected");
				System.out.println("-nostart      : nothing is done if no running session is detected");
			}
			else if (!arg.equals( ""))   urls.addElement(arg);
		 }
		String[] paramsArray = new String[urls.size()] ;
		urls.copyInto(paramsArray);
		if (sendURL.sendURLsToRunningPortal(paramsArray)) {
			System.out.println("Portal was started and url sent to it");
			System.exit(0);
		}
      // Unless -start or -nostart was given, a dialog decides whether to launch Portal.
      if (askUser) {
               go = ChoiceDialog.getChoice("not responding...","Portal not responding.\nDo you want to start it?");
      }
			if (go) {
				System.out.println("Start Portal and send url");
				if (sendURL.startPortalWithURLs(paramsArray)) {
					System.out.println("Portal was started and url sent to it");
					System.exit(0);
				}
			}
		// Exit code 1 means no URL reached Portal.
		System.exit(1);
	}
	
	/**
	 * Wire format: a big-endian 4-byte count, then each URL in DataOutputStream's modified UTF-8
	 * format, with a 2-byte length prefix. Closing the stream also closes the socket.
	 */
	private static void writeURLsOnSocket(Socket s, String[] urls ) throws IOException {
		DataOutputStream urlToPortalStream = new DataOutputStream(s.getOutputStream());
		urlToPortalStream.writeInt(urls.length);
		for(int i=0; i<urls.length; i++)
		{
			// Replaces the element in the caller's array, so callers see the decoded form
			// afterwards.
			if (urls[i].indexOf("PublishVersion=") != -1) urls[i] = publishDecode(urls[i]) ;
      	System.out.println("sending URL : "+urls[i]);
      	urlToPortalStream.writeUTF(urls[i]);
		}
		urlToPortalStream.flush();
		urlToPortalStream.close(); 	 	
	}
	
	/**
	 * Decodes percent escapes. "%41" becomes 'A'. Two escapes three places apart are read together
	 * as four hex digits forming one char, so "%00%41" gives hex "0041", which is 'A'. An escape
	 * with invalid hex digits keeps its '%' and continues from the next character.
	 */
	private static String publishDecode(String in) {
		StringBuffer newparam = new StringBuffer();
		for (int i=0;i<in.length();i++) {
			// A '%' among the last two characters has too few characters after it, so it is copied
			// unchanged.
			if(( in.charAt( i ) == '%') && (i+2<in.length())) {
				String hex = new String();
				boolean pair = false ; 
				// The pair needs i+5 inside the string; otherwise only the two-digit form is
				// tried.
				if ((i+5<in.length()) && (in.charAt(i+3) == '%'))  pair = true ;
				if (pair) hex = ""+in.charAt(i+1)+in.charAt(i+2)+in.charAt(i+4)+in.charAt(i+5);
				else      hex = ""+in.charAt(i+1)+in.charAt(i+2);
				try {
				        newparam.append((char)Integer.parseInt(hex,16));
				 	if (pair) i += 5 ;
				 	else      i += 2 ;
				} catch (NumberFormatException e) {e.printStackTrace(); newparam.append(in.charAt(i));}
			} else newparam.append(in.charAt(i));
		}
		return newparam.toString();
	}
	
}
