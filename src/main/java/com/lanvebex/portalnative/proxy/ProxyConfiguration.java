package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.Frame;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Proxy configuration of the client: a proxy per protocol and the hosts that bypass them
 * (manual mode), or the URL of a proxy script (automatic mode).
 * <br><b>getInstance()</b> gives the implementation that fits the Java VM.
 *
 */
public abstract class ProxyConfiguration {

	/** turns the traces on */
	public static boolean debugMode = false;

	public static final int MANUAL_MODE = 1;
	public static final int AUTOMATIC_MODE = 2;

	/** protocol to the names of the system properties of its proxy: { host, port } */
	protected static Hashtable protocol2PptyNames = new Hashtable();
	static {
		protocol2PptyNames.put("http", new String[] { "http.proxyHost", "http.proxyPort" });
		protocol2PptyNames.put("https", new String[] { "https.proxyHost", "https.proxyPort" });
		protocol2PptyNames.put("ftp", new String[] { "ftp.proxyHost", "ftp.proxyPort" });
	}

	private static ProxyConfiguration instance = null;

	/** frame of the application, parent of the dialogs */
	private static Frame parentFrame = null;

	protected int mode = 0;
	protected String automaticScriptURL = null;

	private Hashtable proxies = new Hashtable();
	private Vector bypassList = new Vector();

	/**
	 * @return the proxy configuration of this Java VM, made and initialized once
	 */
	public static ProxyConfiguration getInstance() {
		if (instance == null) {
			if (SecurityCalls.getInstance().getVmId() == SecurityCalls.VM_MICROSOFT)
				instance = new IEProxyConfiguration();
			else
				instance = new SUNAppletProxyConfiguration();
			instance.init();
		}
		return instance;
	}

	public static Frame getParentFrame() {
		return parentFrame;
	}

	/**
	 * loads the manual settings from the Java system properties named in protocol2PptyNames.
	 */
	protected void init() {
		Enumeration e = protocol2PptyNames.keys();
		while (e.hasMoreElements()) {
			String protocol = (String) e.nextElement();
			String[] names = (String[]) protocol2PptyNames.get(protocol);
			String host = SecurityCalls.getInstance().getSystemProperty(names[0]);
			if (host != null && host.length() > 0) {
				String port = SecurityCalls.getInstance().getSystemProperty(names[1]);
				addProxyForProtocol(protocol, getProxy(port == null ? host : host + ":" + port));
				mode |= MANUAL_MODE;
			}
		}
	}

	/**
	 * @param hostAndPort "host:port", or "host" for port 80
	 */
	protected InetSocketAddress getProxy(String hostAndPort) {
		int p = hostAndPort.lastIndexOf(':');
		if (p < 0)
			return InetSocketAddress.createUnresolved(hostAndPort, 80);
		return InetSocketAddress.createUnresolved(hostAndPort.substring(0, p),
				Integer.parseInt(hostAndPort.substring(p + 1)));
	}

	protected void addProxyForProtocol(String protocol, InetSocketAddress proxy) {
		if (debugMode) {
			System.out.println("proxy for " + protocol + ": " + proxy);
		}
		proxies.put(protocol, proxy);
	}

	protected void addProxyBypassForHostOrDomain(String hostOrDomain) {
		bypassList.addElement(hostOrDomain);
	}

	/**
	 * writes this configuration into the Portal parameters.
	 */
	public void store(Properties params) {
		Enumeration e = protocol2PptyNames.keys();
		while (e.hasMoreElements()) {
			String protocol = (String) e.nextElement();
			InetSocketAddress proxy = (InetSocketAddress) proxies.get(protocol);
			if (proxy != null) {
				String[] names = (String[]) protocol2PptyNames.get(protocol);
				params.put(names[0], proxy.getHostString());
				params.put(names[1], String.valueOf(proxy.getPort()));
			}
		}
		if (bypassList.size() > 0) {
			String hosts = (String) bypassList.elementAt(0);
			for (int i = 1; i < bypassList.size(); i++)
				hosts += "|" + bypassList.elementAt(i);
			params.put("http.nonProxyHosts", hosts);
		}
		if ((mode & AUTOMATIC_MODE) != 0 && automaticScriptURL != null)
			params.put("javaplugin.proxy.auto.url", automaticScriptURL);
	}
}
