package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.catweb.base.net.url.SendURL;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardExitEvent;
import com.lanvebex.portallauncher.webstarter.wizard.WizardExitListener;
import com.lanvebex.portalnative.proxy.ProxyConfiguration;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet that checks the certificate first, then either launches the portal without UI or shows
 * the install wizard. It listens for the wizard's exit to finish.
 */
public class WebStarter extends Applet implements WizardExitListener
{
	private String codebase;

	private Properties config;
	private Label mainLabel;

	/**
	 * True only until the first instance is built. A trace of false means the static state
	 * survived from an earlier instance of this applet class.
	 */
	private static boolean initStatic = true;
	/**
	 * Builds the object <code>WebStarter</code>
	 *
	 * Just traces its creation and the static initialization
	 */
	public WebStarter()
	{
		Services.trace("new WebStarter()");
		Services.trace("Static initialized = "+initStatic);
		initStatic = false;
	}

	/**
	 * Equivalent of <code>Applet.init()</code>
	 *
	 * Just traces its call and launch the run method
	 */
	public void init()
	{
		Services.trace("WebStarter.init()");
		run();
	}

	/**
	 * Equivalent of <code>Applet.start()</code>
	 *
	 * Just traces its call
	 */
	public void start()
	{
		Services.trace("WebStarter.start()");
	}

	/**
	 * Equivalent of <code>Applet.stop()</code>
	 *
	 * Just traces its call
	 */
	public void stop()
	{
		Services.trace("WebStarter.stop()");
	}

	/**
	 * Equivalent of <code>Applet.destroy()</code>
	 *
	 * Just traces its call
	 */
	public void destroy()
	{
		Services.trace("WebStarter.destroy()");
	}

	/**
	 * Does the whole stuff :
	 *
	 * On the security side :
	 *   - initialize the services layer
	 *   - verify the certificate; if it fails, navigates to the certificate install page
	 *   - don't do any action until after this point till security is provided
	 *
	 * Inits Language and decides what to do : install or autoStart
	 */
	public void run()
	{
		Services.trace("WebStarter.run()");

		Services.initialize(this);

		//Creates codebase
		codebase = getCodeBase().toString();
		// Codebase is moved up one level, e.g. ".../webstarter/" becomes ".../webstarter/..". Then
		// "/java/..." and "/webstarter/config.properties" resolve against that parent. The slash
		// is added only when missing.
		if(codebase.endsWith("/"))
			codebase+="..";
		else
			codebase+="/..";

		// Check certificate
		// Don't do anthing on the UI side before having checked the certificate
		if(!SecurityCalls.getInstance().verifyCertificate())
		{
			String url = codebase+"/installNScertif.html";
			try
			{
				java.net.URL u = new java.net.URL(url);
				getAppletContext().showDocument(u);
			} catch (Exception e) {
				// A malformed URL or a navigation failure is only traced.
				Services.trace("Exception when navigating to ["+url+"]");
			}
			return;
		}

		//	Initialize languages
		Language.initialize(this, codebase, getParameter("locale"));

		// The default is true: when "shadowInstallMode" is missing from both the applet parameters
		// and config.properties, the silent launch is taken.
		if (getBooleanParam("shadowInstallMode", true)) //if true ->no wizard display
			autoStart();
		else 	// display the installation wizard
			install();

	}
	/**
	 * Called at the end of the applet if it's necessary to navigate to a page.
	 */
	public void done()
	{
		// Without "end_page_url" nothing happens. A malformed URL or a navigation failure is
		// silently ignored.
		String nextPage = getParameter("end_page_url");
		if (nextPage != null)
		{
			try
			{
				java.net.URL url = new java.net.URL(nextPage);
				getAppletContext().showDocument(url);
				return;
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Creates the special minimal panel that says that one is going to react and sends a thread to really do it.
	 */
	public void autoStart()
	{
		// mainLabel is created only here, and printMessage depends on it being set.
		removeAll();

		Color bg = new Color(66, 85, 118);
		setBackground(bg);

		// Prints minimal information to the user
		mainLabel = new Label();
		mainLabel.setBackground(bg);
		Font f = new Font("Dialog", Font.BOLD, 15);
		mainLabel.setFont(f);
		this.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;

		add(mainLabel, gbc);
		validate();

		//Asks to launch the session...
		//	 If the session doesn't exist, launches it (gets parameters and JVM to use to start it, gets URLs to send)
		//	 Otherwise send to it the list of URLs from its parameters
		//URLs will be command line arguments in this case
		Thread t = new WebStarterClosure(this);
		// The launch runs on its own thread, so init() returns without waiting for it.
		t.start();
	}

	/**
	 * Run from the thread started by autoStart().
	 * Does the subcontracting :
	 *   - gets the parameters, URLs to send or to use as arguments
	 *   - intends to send the URLs to an existing session
	 *     - if no existing running session found, or failed, restarts it, adds the URLs to the list, and the configuration
	 *   - launches the Installer to install or just start the client
	 */
	final void goAutoStart()
	{
		// in order to get URL to send
		java.util.Properties params = getPortalParameters();
		// Parameters are collected first so the URLs can be merged into them as Obj.* entries when
		// no running session takes them.
		String [] URLs =  getURLsList();

		if(URLs != null && URLs.length>0)
		{
			Services.trace("URLs to send...");
			// If the 'allowReuseSession' parameter is here, tries to send the URLs to it
			if(getBooleanParam("allowReuseSession", false))
			{
				if(sendURLsToRunningSession(URLs))
				{
					// finished
					Services.trace(" succeeded: done");
					done();
					return;
				}
			}

			Services.trace(" failed: restart ENOVIA Portal with URLs");
			// Otherwise, include the URLs in the parameters and will restart the client with them in the command line
			addURLsToParameters(params,URLs);
		}

		// Both choices default to allowed. The location keys may have per-OS variants, see
		// getOSDependantParam.
		boolean allowChooseJVM = getBooleanParam("allowChooseJVM",true);
		boolean allowChooseInstallDir = getBooleanParam("allowChooseInstallDir",true);
		String tempSupposedLocation = getOSDependantParam("temp_supposed_location");
		String allowedJvms = getOSDependantParam("allowed_jvms");
		String jvmSupposedLocation = getOSDependantParam("jvm_supposed_location");

		// Here, launches a session with the parameters, with the URLs to use in the command line
		try
		{
			PortalInstallHelper.autoInstallAndLaunch(codebase, params, allowedJvms, jvmSupposedLocation, allowChooseJVM, tempSupposedLocation,allowChooseInstallDir);
			Services.printMessage(Language.getInstance().getMessage("starting_portal"));
		}
		catch (JVMNotFoundException e)
		{
			printError(e.getMessage());

			// The error is shown first. The download page then opens in a window named "JVM
			// Download", only if a URL is configured, and failures there are ignored.
			String url = getOSDependantParam("jvm_download_url");
			if (url != null)
			{
				try
				{
					java.net.URL u= new java.net.URL(url);
					getAppletContext().showDocument(u, "JVM Download");
				}
				catch (Exception ex) {}
			}
		}
		catch (InstallException e)
		{
			printError(e.getMessage());
		}
		// Reached after success or after either handled exception. Any other exception skips
		// done().
		done();
	}
	/**
	 * Get the URLs to send from the URL parameter list
	 * @return a list of the URLs to send
	 */
	public String[] getURLsList()
	{
		// Returns null when "URLList" is absent. StringTokenizer drops empty tokens, so "a;;b"
		// gives {"a","b"} and "" gives an empty array.
		String stringURLs = getParameter("URLList");
		if(stringURLs != null)
		{
			Vector vURLs = new Vector();
			StringTokenizer st = new StringTokenizer(stringURLs, ";");
			while (st.hasMoreTokens())
			{
				vURLs.addElement(st.nextToken());
			}

			String[] URLs = new String[vURLs.size()];
			vURLs.copyInto(URLs);
			return URLs;
		}
		return null;
	}

	/**
	 * Add the URLs to the parameters in the way they will be understood by the Command Line parser
	 */
	public void addURLsToParameters(java.util.Properties params, String [] URLs)
	{
		// An empty array leaves params untouched. For {"u1","u2"} this writes NbObj=2,
		// Obj.0.Type=PortalURL, Obj.0.Value=u1, Obj.1.Type=PortalURL and Obj.1.Value=u2, with
		// indices starting at 0.
		if(URLs.length <=0) return;

		params.put("NbObj", ""+URLs.length);
		for(int cptr=0; cptr < URLs.length; cptr++ )
		{
			params.put("Obj."+cptr+".Type", "PortalURL");
			params.put("Obj."+cptr+".Value", URLs[cptr]);
		}
	}

	/**
	 * @return true if the commands have been sent to a running portal instance, false otherwise
	 */
	public boolean sendURLsToRunningSession(String[] URLs)
	{
		// the functional layer dealing with sending URLs to a running session
		SendURL sendURL = new SendURL();

		// Passes the non standard ports if they are defined by URL parameters
		String strPort ;
		// Both ports are optional. A value that is not an integer makes parseInt throw
		// NumberFormatException out of this method.
		strPort = getParameter("URLPort");
		if (strPort != null)
			sendURL.setURLPort(Integer.parseInt(strPort));
		strPort= getParameter("StartupPort");
		if(strPort != null)
			sendURL.setStartupPort(Integer.parseInt(strPort));

		// send the URLs to the client
		return sendURL.sendURLsToRunningPortal(URLs);
	}

	/**
	 *	Creates the panel that will be used as the Wizard
	 */
	public void install()
	{
		removeAll();

		Color bg = new Color (341117);
		setBackground(bg);

		boolean allowChooseJVM = getBooleanParam("allowChooseJVM",true);
		boolean allowChooseInstallDir = getBooleanParam("allowChooseInstallDir",true);
		// Unlike autoStart, the wizard gets install directory candidates instead of a temp
		// location.
		String supposedInstallDirs = getOSDependantParam("installdir_supposed_location");
		String allowedJvms = getOSDependantParam("allowed_jvms");
		String jvmSupposedLocation = getOSDependantParam("jvm_supposed_location");

		// Creates the wizard the way it should be used
		Wizard wizard = PortalInstallHelper.createWizard(codebase, getPortalParameters(), allowedJvms, jvmSupposedLocation, allowChooseJVM,supposedInstallDirs,allowChooseInstallDir);
		add(wizard);
		validate();
		wizard.run(this);
	}

	/**
	 * Handles the exit of the wizard
	 * Cleans the IHM as long as it leaves it
	 */
	public void wizardExited(WizardExitEvent evt)
	{
		removeAll();
		done();
	}

	/**
	 * Collects parameters from the Applet and properties file from the codebase
	 * @return a list of parameters that will be used when launching a portal instance
	 *
	 */
	private java.util.Properties getPortalParameters()
	{
		// Properties.put replaces existing keys. So "portalparam.list" entries override anything
		// set earlier under the same name, and corbaProxy.properties keys override the Tunneling*
		// keys.
		Properties params = new Properties();

		boolean exportProxyConfig = getBooleanParam("exportProxyConfig", false);
		boolean tracesProxyConfig = getBooleanParam("portalparam.ProxyTraces", false);

		// Tunneling settings, plus all the keys of the corbaProxy.properties file of the server
		String tunnelingMode = getParameter("TunnelingMode");
		// Tunneling settings and corbaProxy.properties are used only for a non-empty
		// TunnelingMode. The command is looked up per mode, e.g. mode "x" reads
		// "TunnelingCommand.x", its OS variant first.
		if(tunnelingMode != null && !tunnelingMode.equals(""))
		{
			params.put("TunnelingMode", tunnelingMode);
			String jvmParameter = getOSDependantParam("jvm_supposed_location");
			if(jvmParameter != null && !jvmParameter.equals(""))
			{
				params.put("TunnelingJVM", jvmParameter);
			}
			String cmdParameter = getOSDependantParam("TunnelingCommand."+tunnelingMode);
			if(cmdParameter != null && !cmdParameter.equals(""))
			{
				params.put("TunnelingCommand", cmdParameter);
			}
			boolean boolParameter = getBooleanParam("TunnelingDebug", false);
			// In tunneling mode TunnelingDebug is always written, as "true" or "false".
			params.put("TunnelingDebug", Boolean.valueOf(boolParameter).toString());

			// Section corresponding to the corbaProxy.properties file in the java directory
			java.util.Properties corbaProperties =
				Services.getPropertiesFromURL(codebase + "/java/corbaProxy.properties");

			Enumeration propsNames = corbaProperties.propertyNames();
			while(propsNames.hasMoreElements())
			{
				Object key = propsNames.nextElement();
				String value = (String)(corbaProperties.get(key));
				params.put(key, value);
			}
		}

		// Section corresponding to the current proxy configuration
		if (exportProxyConfig)
		{
			if (tracesProxyConfig)
			{
				// The flag is static and stays set for the rest of the VM's life.
				ProxyConfiguration.debugMode = true;
				System.out.println("Proxy Configuration traces activated");
			}
			else
				System.out.println("Proxy Configuration traces not activated");

			ProxyConfiguration.getInstance().store(params);
		}

		// Parameters named in the portalparam.list parameter
		StringTokenizer t = new StringTokenizer(getParameter("portalparam.list"), ";");
		while(t.hasMoreTokens())
		{
			String key = t.nextToken();
			String value = getParameter("portalparam."+key);
			params.put(key, value);
		}

		return params;
	}

	/**
	 * finds the parameter whether in the applet parameters or the config.properties file
	 * @return the parameters's value, or null if unexisting
	 */
	public String getParameter(String name)
	{
		System.out.println("getParameter("+name+")");

		// Applet parameters take precedence over config.properties. The file is loaded on the
		// first miss and kept, so codebase must already be set, otherwise the path begins with
		// "null".
		String param = super.getParameter(name);
		if( param != null)
			return param;

		//Attempts to load config.properties if not already done
    if(config == null)
    {
    	config = Services.getPropertiesFromURL(codebase + "/webstarter/config.properties");
    }

    String prop = config.getProperty(name);
    if(prop != null)
    	return prop;

		return null;
	}

	/**
	 * @return true if the string is true, the default if unexisting, otherwise false.
	 */
	public boolean getBooleanParam(String key, boolean defaultVal)
	{
		String booleanVal = getParameter(key);
		// Any present value other than "true" (in any case), including "" or "yes", yields false
		// instead of the default.
		if(booleanVal != null)
			return booleanVal.toLowerCase().equals("true");
		else
			return defaultVal;
	}

	/**
	 * @return the properties's value depending on operating system, or null if unexisting
	 *
	 */
	public String getOSDependantParam(String key)
	{
		// Tries "<key>.<os>" before the plain key. Both lookups go through getParameter, so
		// config.properties is searched too.
		String os = SecurityCalls.getInstance().getDSOs();
		String result = getParameter(key+"."+os);
		if( result == null)
		{
			result = getParameter(key);
		}

		return result;
	}

	/**
	 * Prints a message in the main window
	 */
	public void printMessage(String msg)
	{
		Color textColor = Color.white;
		// Requires autoStart to have run, since mainLabel is created only there.
		mainLabel.setForeground(textColor);
		mainLabel.setText(msg);
		validate();
	}

	/**
	 * Prints an error message in a dialog
	 */
	public void printError(String msg)
	{
		Services.printAckMessage(Services.ERROR_MESSAGE, msg);
	}
}
