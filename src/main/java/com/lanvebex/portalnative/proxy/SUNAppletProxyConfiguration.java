/*
 * Fills the inherited proxy state (the mode bits, automaticScriptURL, per-protocol proxies and
 * bypass entries) from the Java plugin environment. When browser settings are disabled, or the JVM
 * is an IBM or SGI 1.4.1 one, the values come from plugin system properties. Otherwise it walks
 * the plugin's browser proxy classes by reflection. Any failure on that path falls back to reading
 * the system properties. The mode bits are OR-ed in, so manual and automatic mode can both end up
 * set.
 */
package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <b>Internal implementation</b> of ProxyConfiguration initialized with the Java plugin
 * browser settings or with <b>java.properties</b>.
 *
 */
public class SUNAppletProxyConfiguration extends ProxyConfiguration {


    /**
     * (try to) init proxy config based on the browser plugin or System properties.
     */
	protected void init() {
		if (ProxyConfiguration.debugMode) {
            System.out.println("SUNAppletProxyConfiguration.init()");
        }

		// Use Browser Configuration
		Properties sysProps = SecurityCalls.getInstance().getSystemProperties();
		// Defaults to "true" when absent, so the user-defined path is taken only when the property
		// is exactly "false", compared case-sensitively and untrimmed.
		String useBrowserConf = sysProps.getProperty("javaplugin.proxy.usebrowsersettings", "true");
		// May be null, which the checks below guard; indexOf matches any version containing
		// "1.4.1", for example "1.4.1_02".
		String jvmVersion     = SecurityCalls.getInstance().getSystemProperty("java.version");

        // the user defined configuration is used when browser settings are disabled,
        // or with an IBM or SGI 1.4.1 JVM

        if ("false".equals(useBrowserConf) ||
            (SecurityCalls.getInstance().getVmId()==SecurityCalls.VM_IBM  && jvmVersion!=null && jvmVersion.indexOf("1.4.1")!=-1) ||
            (SecurityCalls.getInstance().getVmId()==SecurityCalls.VM_SGI  && jvmVersion!=null && jvmVersion.indexOf("1.4.1")!=-1)
        ) {

            loadUserDefinedConf(sysProps);
        }
		else { // use the Browser Plugin Pane Conf...

                    // Reflection chain: the static ServiceProvider.getService is invoked with a
                    // null target, then getProxyConfig runs on its result, then
                    // getBrowserProxyInfo. A missing class or method, or any exception on the way,
                    // lands in the Throwable catch below.
                    try { // through the plugin's ServiceProvider class

                        // find service
                        Class serviceProviderClz = Class.forName("sun.plugin.services.ServiceProvider");
                        Class browserServiceClz = Class.forName("sun.plugin.services.BrowserService");
                        Class proxyConfigClz = Class.forName("sun.plugin.net.proxy.BrowserProxyConfig");
                        Class proxyInfoClz = Class.forName("sun.plugin.net.proxy.BrowserProxyInfo");

                        // create util arrays
                        Class[] emptyParam = new Class[0];
                        // Shared empty arrays for looking up and invoking the no-argument methods.
                        Object[] nullArg = new Object[0];

                        // find main methods
                        Method m; // temp ones
                        Method getService = serviceProviderClz.getMethod("getService",emptyParam);
                        Method getBrowserServiceProxyConfig = browserServiceClz.getMethod("getProxyConfig",emptyParam);
                        Method getProxyConfigBrowserProxyInfo = proxyConfigClz.getMethod("getBrowserProxyInfo",emptyParam);

                        // compute!
                        Object pConfServiceProvider         = getService.invoke(null,nullArg);
                        // getProxyConfig was looked up on BrowserService, so invoke throws if the
                        // provider object is not of that class; that case also ends in the
                        // fallback.
                        Object pConfBrowserService          = getBrowserServiceProxyConfig.invoke(pConfServiceProvider,nullArg);
                        Object pConfProxyInfo               = getProxyConfigBrowserProxyInfo.invoke(pConfBrowserService,nullArg);

                        // A null proxy info leaves mode and all settings untouched and does not
                        // trigger the fallback.
                        if (pConfProxyInfo!=null) {

                            String proxyHost;
                            int proxyPort;

                            m = proxyInfoClz.getMethod("getHttpHost",emptyParam);
                            proxyHost = (String) m.invoke(pConfProxyInfo,nullArg);
                            m = proxyInfoClz.getMethod("getHttpPort",emptyParam);
                            // The int result comes back from invoke wrapped in an Integer, hence
                            // the cast and intValue.
                            proxyPort = ((Integer) m.invoke(pConfProxyInfo,nullArg)).intValue();
                            // Port -1 means no proxy for this protocol. An empty host is still
                            // accepted. With host "proxy" and port 8080, getProxy receives
                            // "proxy:8080".
                            if (proxyHost!=null && proxyPort!=-1) {
                                addProxyForProtocol("http", getProxy(proxyHost+":"+proxyPort));
                                mode |= MANUAL_MODE;
                            }

                            m = proxyInfoClz.getMethod("getHttpsHost",emptyParam);
                            proxyHost = (String) m.invoke(pConfProxyInfo,nullArg);
                            m = proxyInfoClz.getMethod("getHttpsPort",emptyParam);
                            proxyPort = ((Integer) m.invoke(pConfProxyInfo,nullArg)).intValue();
                            if (proxyHost!=null && proxyPort!=-1) {
                                addProxyForProtocol("https", getProxy(proxyHost+":"+proxyPort));
                                mode |= MANUAL_MODE;
                            }

                            m = proxyInfoClz.getMethod("getFtpHost",emptyParam);
                            proxyHost = (String) m.invoke(pConfProxyInfo,nullArg);
                            m = proxyInfoClz.getMethod("getFtpPort",emptyParam);
                            proxyPort = ((Integer) m.invoke(pConfProxyInfo,nullArg)).intValue();
                            if (proxyHost!=null && proxyPort!=-1) {
                                addProxyForProtocol("ftp", getProxy(proxyHost+":"+proxyPort));
                                mode |= MANUAL_MODE;
                            }

                            // Bypass entries are read only when MANUAL_MODE is set, which here
                            // means at least one protocol proxy above, unless the bit was already
                            // set.
                            if ((mode & MANUAL_MODE)!=0 ) {
                                /* need to retrieve bypass information */
                                m = proxyInfoClz.getMethod("getOverrides",emptyParam);
                                String[] bypassList = (String[]) m.invoke(pConfProxyInfo,nullArg);
                                if (bypassList!=null) {
                                    for (int i=0;i<bypassList.length;i++) {
                                        String host = bypassList[i];
                                        // Strips a leading star not followed by a dot:
                                        // "*example.com" becomes "example.com", while
                                        // "*.example.com" and the two-character "*a" stay
                                        // unchanged.
                                        if (host.length()>2 && host.charAt(0)=='*' && host.charAt(1)!='.')
                                            host = host.substring(1);
                                        addProxyBypassForHostOrDomain(host);
                                    }
                                }
                            }

                            // test "auto script" method
                            m = proxyInfoClz.getMethod("getAutoConfigURL",emptyParam);
                            String autoConfigUrl = (String) m.invoke(pConfProxyInfo,nullArg);
                            if (ProxyConfiguration.debugMode) {
                                System.out.println("autoURL="+autoConfigUrl);
                            }
                            // Any non-null value, even one that is blank after trimming, turns on
                            // automatic mode.
                            if (autoConfigUrl!=null) {
                                mode |= AUTOMATIC_MODE;
                                automaticScriptURL = autoConfigUrl.trim();
                            }
                        }
                    }
                    catch (Throwable t ) {
                        // Proxies and mode bits added before the failure are kept; the fallback
                        // adds its own on top of them.
                        System.out.println("Error while getting Proxy Configuration using Java 1.4 calls");
                        t.printStackTrace();
                        // fall back to the system properties
                        loadBrowserConfOldFashionned(sysProps);
                    }
        }
    }

    /**
     * load configuration set by user in JControl Panel, named entries :
     * <i>javaplugin.proxy.config.type, javaplugin.proxy.config.list, javaplugin.proxy.config.bypass, javaplugin.proxy.auto.url </i>
     */
    private void loadUserDefinedConf(Properties sysProps) {

        // Reads the automatic script URL and, for type "manual", the proxy list and bypass list
        // from the given properties.
        System.out.println("Loading Proxy Configuration from User Defined parameters (entered in Java plugin control panel)");
        String ourl   = sysProps.getProperty ("javaplugin.proxy.auto.url");
        String otype  = sysProps.getProperty ("javaplugin.proxy.config.type");

        // A URL that is empty or only whitespace is ignored; otherwise the trimmed value is
        // stored.
        if (ourl!=null && ourl.trim().length()>0) {
			mode |= AUTOMATIC_MODE;
			automaticScriptURL = ourl.trim();
        }

        // Only the trimmed, case-sensitive type "manual" loads the proxy list; other types leave
        // manual settings empty.
        if (otype!=null && otype.trim().equals("manual")) {
            String olist = sysProps.getProperty("javaplugin.proxy.config.list");

            if (olist!=null && olist.trim().length()>0) {
                // Entries are separated by ';' and are either "protocol=host:port" or a bare
                // "host:port". "http=p:8080;ftp=f:21" maps http to p:8080 and ftp to f:21.
                StringTokenizer st = new StringTokenizer(olist, ";");
                    while (st.hasMoreTokens()) {
                        String currentItem = st.nextToken().trim();
                        String currentProt = null;
                        String currentHost = null;
                        int p = currentItem.indexOf("=");
                        // An '=' at the start or end does not split the entry: "http=" and "=p:80"
                        // are each taken whole as the host.
                        if (p>0 && p<currentItem.length()-1) {
                            currentProt = currentItem.substring(0,p);
                            currentHost = currentItem.substring(p+1);
                        }
                        else {
                            currentHost = currentItem;
                        }
                        if (currentHost!=null && currentHost.length()>0) {
                            if (currentProt==null) {
                                // A bare host is applied to every protocol key of
                                // protocol2PptyNames.
                                Enumeration e = protocol2PptyNames.keys();
                                while (e.hasMoreElements()) {
                                    addProxyForProtocol((String) e.nextElement(),getProxy(currentHost));
                                }
                            }
                            else {
                                addProxyForProtocol(currentProt,getProxy(currentHost));
                            }
                            // Set only for entries with a non-empty host; whitespace-only entries
                            // trim to empty and are skipped.
                            mode |= MANUAL_MODE;
                        }
                    }
                // retreive bypass level
                if ((mode & MANUAL_MODE)!=0 ) {
                    // Bypass entries may be split by ';' or ','; each one is trimmed before being
                    // added.
                    String obypass = sysProps.getProperty("javaplugin.proxy.config.bypass");
                    if (obypass!=null) {
                        StringTokenizer bypassst = new StringTokenizer(obypass, ";,");
                        while (bypassst.hasMoreTokens()) {
                            addProxyBypassForHostOrDomain(bypassst.nextToken().trim());
                        }
                    }
                }
            }
        }
    }

    /**
     * Fallback used when the reflective path fails. It parses the list the same way as
     * loadUserDefinedConf but never sets automatic mode and ignores javaplugin.proxy.auto.url.
     */
    private void loadBrowserConfOldFashionned(Properties sysProps)
	{
        System.out.println("--> trying to get information from Java System properties");

        // check if automatic mode :
        String otype = sysProps.getProperty("javaplugin.proxy.config.type");
        // Automatic type is only reported; no script URL is stored.
        if (otype!=null && otype.trim().equals("auto")) {
            System.out.println("ProxyConfiguration : automatic proxy not supported in this mode.");
        }
        // From here the logic matches loadUserDefinedConf: the list is split on ';', bare hosts go
        // to every protocol, and bypass entries are read once manual mode is set.
        if  (otype!=null && otype.trim().equals("manual")) {
            String olist = sysProps.getProperty("javaplugin.proxy.config.list");
            if (olist!=null && olist.trim().length()>0) {
                StringTokenizer st = new StringTokenizer(olist, ";");
                    while (st.hasMoreTokens()) {
                        String currentItem = st.nextToken().trim();
                        String currentProt = null;
                        String currentHost = null;
                        int p = currentItem.indexOf("=");
                        if (p>0 && p<currentItem.length()-1) {
                            currentProt = currentItem.substring(0,p);
                            currentHost = currentItem.substring(p+1);
                        }
                        else {
                            currentHost = currentItem;
                        }
                        if (currentHost!=null && currentHost.length()>0) {
                            if (currentProt==null) {
                                Enumeration e = protocol2PptyNames.keys();
                                while (e.hasMoreElements()) {
                                    addProxyForProtocol((String) e.nextElement(),getProxy(currentHost));
                                }
                            }
                            else {
                                addProxyForProtocol(currentProt,getProxy(currentHost));
                            }
                            mode |= MANUAL_MODE;
                        }
                    }
                // retreive bypass level
                if ((mode & MANUAL_MODE)!=0 ) {
                    String obypass = sysProps.getProperty("javaplugin.proxy.config.bypass");
                    if (obypass!=null) {
                        StringTokenizer bypassst = new StringTokenizer(obypass, ";,");
                        while (bypassst.hasMoreTokens()) {
                            addProxyBypassForHostOrDomain(bypassst.nextToken().trim());
                        }
                    }
                }
            }
        }
    }
}
