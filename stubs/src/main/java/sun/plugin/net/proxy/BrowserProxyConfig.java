// Stand-in for the Java plug-in's sun.plugin.net.proxy.BrowserProxyConfig: the browser's proxy settings,
// read when they are asked for.
package sun.plugin.net.proxy;

public class BrowserProxyConfig {
  public BrowserProxyInfo getBrowserProxyInfo() {
    return new BrowserProxyInfo();
  }
}
