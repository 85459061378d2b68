package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;
import com.ms.lang.RegKey;
import com.ms.lang.RegKeyException;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.util.StringTokenizer;

/**
 * <b>Internal implementation</b> of <b>ProxyConfiguration</b> based on MS implementation.
 * <br>The proxy settings are read from the Windows registry (Internet Settings)
 * and the <b>com.ms.net.proxyBypassList</b> system property.
 *
 */
public class MSProxyConfiguration extends ProxyConfiguration {


	/**
	 * (try to) init proxy config based on registry.
	 */
	protected void init() {

		try { // automatic check

			// check if automatic mode :
			String auto = getRegStringValue(
					3,
					"Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings",
					"AutoConfigURL"
			);
			if (auto!=null && auto.length()>0) {
				mode |= AUTOMATIC_MODE;
				automaticScriptURL = auto;
			}

			// check if manual mode :
			String proxy = getRegStringValue(
					3,
					"Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings",
					"ProxyEnable"
			);
			if (proxy!=null && proxy.length()>0 && proxy.charAt(0)=='\u0001') {

				// proxy enabled: load the manual settings
				super.init();

				// when manual mode found, maybe a list of ByPass has been defined :
				String bypass = SecurityCalls.getInstance().getSystemProperty("com.ms.net.proxyBypassList");
				if (bypass!=null) {
					StringTokenizer st = new StringTokenizer(bypass,";");
					while (st.hasMoreTokens()) {
						addProxyBypassForHostOrDomain(st.nextToken().trim());
					}
				}
			}
		}
		catch (Exception e) {
			if (ProxyConfiguration.debugMode) {
	            System.out.println("MSProxyConfiguration.init() ERROR:");
				e.printStackTrace();
			}
		}
	}

	/**
	 * restricted reading of registry info; returns null if the key cannot be read.
	 */
	private static String getRegStringValue(int inHKEY, String inKey, String inName) {
		// get the permission (useful in case of Applet)
		PolicyEngine.assertPermission(PermissionID.REGISTRY);
		try {
			RegKey r = new RegKey(inHKEY,inKey);
			return r.getStringValue(inName);
		}
		catch (RegKeyException e) {
			return null;
		}
	}
}
