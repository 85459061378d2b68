// Stand-in for the Java plug-in's sun.plugin.net.proxy.BrowserProxyInfo (no browser here).
// The browser's settings are system properties of the plug-in stand-in's JVM:
// browser.proxy.http, browser.proxy.https, browser.proxy.ftp ("host:port"; a bare host is port 80),
// browser.proxy.bypass (hosts separated by ';') and browser.proxy.auto.url.
// A protocol without a proxy has host null and port -1; none set is a browser that connects directly.
package sun.plugin.net.proxy;

import java.util.StringTokenizer;

public class BrowserProxyInfo {

  public String getHttpHost() {
    return host("http");
  }

  public int getHttpPort() {
    return port("http");
  }

  public String getHttpsHost() {
    return host("https");
  }

  public int getHttpsPort() {
    return port("https");
  }

  public String getFtpHost() {
    return host("ftp");
  }

  public int getFtpPort() {
    return port("ftp");
  }

  public String[] getOverrides() {
    String bypass = System.getProperty("browser.proxy.bypass");
    if (bypass == null) {
      return null;
    }
    StringTokenizer st = new StringTokenizer(bypass, ";");
    String[] hosts = new String[st.countTokens()];
    for (int i = 0; i < hosts.length; i++) {
      hosts[i] = st.nextToken().trim();
    }
    return hosts;
  }

  public String getAutoConfigURL() {
    return System.getProperty("browser.proxy.auto.url");
  }

  private static String host(String protocol) {
    String proxy = System.getProperty("browser.proxy." + protocol);
    if (proxy == null || proxy.length() == 0) {
      return null;
    }
    int p = proxy.lastIndexOf(':');
    return p < 0 ? proxy : proxy.substring(0, p);
  }

  private static int port(String protocol) {
    String proxy = System.getProperty("browser.proxy." + protocol);
    if (proxy == null || proxy.length() == 0) {
      return -1;
    }
    int p = proxy.lastIndexOf(':');
    return p < 0 ? 80 : Integer.parseInt(proxy.substring(p + 1));
  }
}
