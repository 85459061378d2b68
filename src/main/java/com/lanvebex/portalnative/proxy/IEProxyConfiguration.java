package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.IOException;

/**
 * <b>Internal implementation</b> of ProxyConfiguration based on MS calls.
 * <br><b>IEProxyConfiguration</b> extends <b>MSProxyConfiguration</b> and
 * allows user interaction on the connection before connecting it:
 * <br><code>URLConnection.setAllowUserInteraction(true);</code>
 *
 */
public class IEProxyConfiguration extends MSProxyConfiguration {


	/**
	 * Allows user interaction on the connection, then connects it through SecurityCalls.
	 */
	protected void connect(URLConnectionProvider cnxProvider) throws IOException
	{
		// Must run before the connect below, since URLConnection throws IllegalStateException when
		// this flag is set on an already connected connection.
		cnxProvider.getConnection().setAllowUserInteraction(true);
		SecurityCalls.getInstance().connect(cnxProvider.getConnection());
	}

}
