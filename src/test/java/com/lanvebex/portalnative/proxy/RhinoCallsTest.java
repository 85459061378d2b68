/*
 * Runs a proxy auto-config script through RhinoCalls.findProxyForURL. Each branch returns a string
 * that shows which PAC function matched, so each assertion exercises one function. A script
 * without FindProxyForURL gives null.
 */
package com.lanvebex.portalnative.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;

import org.junit.jupiter.api.Test;

/** A proxy auto-config script run with the PAC functions. */
class RhinoCallsTest {

  private static final String SCRIPT = "function FindProxyForURL(url, host) {\n"
      + "  if (isPlainHostName(host)) return 'DIRECT ' + dnsResolve(host) + ' ' + isResolvable(host);\n"
      + "  if (dnsDomainIs(host, '.intra.example')) return 'DIRECT levels=' + dnsDomainLevels(host);\n"
      + "  if (localHostOrDomainIs(host, 'docs.example')) return 'PROXY docs:80';\n"
      + "  if (isInNet(host, '127.0.0.0', '255.0.0.0')) return 'PROXY loop:' + (myIpAddress() != null);\n"
      + "  if (shExpMatch(url, '*.pdf')) return 'PROXY pdf:3128';\n"
      + "  return 'PROXY outer:8080';\n"
      + "}\n";

  private static String find(String url) throws Exception {
    return RhinoCalls.findProxyForURL(new URL(url), SCRIPT);
  }

  @Test
  void scriptPicksTheProxy() throws Exception {
    assertEquals("DIRECT 127.0.0.1 true", find("http://localhost/a"));
    assertEquals("DIRECT levels=2", find("http://www.intra.example/a"));
    assertEquals("PROXY docs:80", find("http://docs.example/a"));
    assertEquals("PROXY loop:true", find("http://127.1.2.3/a"));
    assertEquals("PROXY pdf:3128", find("http://203.0.113.7/doc.pdf"));
    assertEquals("PROXY outer:8080", find("http://203.0.113.7/page.html"));
  }

  @Test
  void scriptWithoutTheFunctionGivesNull() throws Exception {
    assertNull(RhinoCalls.findProxyForURL(new URL("http://localhost/"), "var x = 1;"));
  }
}
