package com.lanvebex.portalnative.proxy;

/**
 * <b>Internal implementation</b> of <b>ProxyConfiguration</b> for the Java VIEW client;
 * it uses the <b>MSProxyConfiguration</b> behaviour unchanged.
 *
 */
public class JVIEWProxyConfiguration extends MSProxyConfiguration {

}
