// Stand-in for the Java plug-in's sun.plugin.services.BrowserService: the services of the browser
// around the plug-in stand-in; only its proxy settings are asked for.
package sun.plugin.services;

import sun.plugin.net.proxy.BrowserProxyConfig;

public class BrowserService {
  public BrowserProxyConfig getProxyConfig() {
    return new BrowserProxyConfig();
  }
}
