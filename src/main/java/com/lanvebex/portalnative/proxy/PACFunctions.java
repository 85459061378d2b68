package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.net.InetAddress;

/**
 * The host and DNS functions that a proxy auto-config (PAC) script calls,
 * given to the JavaScript interpreter by <b>RhinoCalls</b>.
 * One method a name: the interpreter refuses overloaded ones.
 *
 */
public class PACFunctions {

	public static final String[] JS_FUNCTIONS = {
		"isPlainHostName", "dnsDomainIs", "localHostOrDomainIs", "isResolvable",
		"isInNet", "dnsResolve", "myIpAddress", "dnsDomainLevels"
	};

	/** true if the host name has no domain name (no dot) */
	public static boolean isPlainHostName(String host) {
		return host.indexOf('.') < 0;
	}

	/** true if the host name ends with the domain */
	public static boolean dnsDomainIs(String host, String domain) {
		return host.endsWith(domain);
	}

	/** true if the host name is hostdom, or is a plain host name that hostdom begins with */
	public static boolean localHostOrDomainIs(String host, String hostdom) {
		return host.equals(hostdom) || (isPlainHostName(host) && hostdom.startsWith(host + "."));
	}

	/** true if the host name resolves */
	public static boolean isResolvable(String host) {
		return dnsResolve(host) != null;
	}

	/** true if the address of the host, masked, is the pattern masked (dotted IPv4 pattern and mask) */
	public static boolean isInNet(String host, String pattern, String mask) {
		String address = dnsResolve(host);
		if (address == null)
			return false;
		long ip = toLong(address), net = toLong(pattern), bits = toLong(mask);
		return ip >= 0 && net >= 0 && bits >= 0 && (ip & bits) == (net & bits);
	}

	/** the address of the host, or null if it does not resolve */
	public static String dnsResolve(String host) {
		try {
			return SecurityCalls.getInstance().getInetAddressByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/** the address of this machine */
	public static String myIpAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/** the number of dots in the host name */
	public static int dnsDomainLevels(String host) {
		int levels = 0;
		for (int i = 0; i < host.length(); i++)
			if (host.charAt(i) == '.')
				levels++;
		return levels;
	}

	/** a dotted IPv4 address as a number, or -1 if it is not one */
	private static long toLong(String dotted) {
		String[] parts = dotted.split("\\.");
		if (parts.length != 4)
			return -1;
		long value = 0;
		try {
			for (int i = 0; i < 4; i++)
				value = (value << 8) | Integer.parseInt(parts[i]);
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}
}
