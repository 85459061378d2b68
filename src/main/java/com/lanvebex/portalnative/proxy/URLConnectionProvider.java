package com.lanvebex.portalnative.proxy;

import java.net.URLConnection;

/**
 * Gives the URL connection to connect.
 *
 */
interface URLConnectionProvider {

	/**
	 * Returns the connection to use. The interface is package-private, so only this package
	 * implements it.
	 */
	URLConnection getConnection();
}
