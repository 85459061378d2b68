package com.lanvebex.portalnative.proxy;

import java.net.URL;

/**
 * Gives the authorization string of an authentication scheme.
 *
 */
public interface DSAuthenticator {

	boolean schemeSupported(String scheme);

	/**
	 * @return the authorization string, or null if none could be made
	 */
	String authString(URL url, String scheme, String realm, boolean interactive);
}
