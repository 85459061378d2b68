/*
 * Starts JavaPlugin with portalparam.* arguments, tunneling and proxy export turned on, and
 * browser proxy settings given as system properties. The test answers the Portal's call-back on
 * its startup port and waits for the started page. It then reads the run.properties the install
 * wrote under tmp/portal_shadow and checks that each setting arrived.
 */
package com.lanvebex.portallauncher.webstarter;

import static com.lanvebex.TestSupport.acceptCallBack;
import static com.lanvebex.TestSupport.copySite;
import static com.lanvebex.TestSupport.freePort;
import static com.lanvebex.TestSupport.load;
import static com.lanvebex.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;

import javaplugin.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The portalparam.* parameters, the tunneling settings and the browser's exported proxy settings end up in run.properties. */
class PortalParametersTest {

  @TempDir
  Path tmp;

  @Test
  void portalParametersReachTheInstall() throws Exception {
    Path codebase = copySite(tmp.resolve("site"));
    // The plugin is expected to turn these browser.proxy.* properties into the
    // http.proxyHost/Port, http.nonProxyHosts and auto-URL entries checked below.
    System.setProperty("browser.proxy.http", "proxy.example:3128");
    System.setProperty("browser.proxy.bypass", "localhost;*intra.example");
    System.setProperty("browser.proxy.auto.url", "http://localhost/proxy.pac");
    try (ServerSocket startup = new ServerSocket(0)) {
      // portalparam.list names, separated by ';', the portalparam.X values to copy into
      // run.properties; StartupPort is the port this test listens on.
      JavaPlugin plugin = new JavaPlugin(new String[] {codebase.toString(), "TunnelingMode=http",
          "exportProxyConfig=true", "temp_supposed_location.linux_a=" + tmp,
          "portalparam.list=Workspace;StartupPort;URLPort;IdleSeconds", "portalparam.Workspace=Design",
          "portalparam.StartupPort=" + startup.getLocalPort(), "portalparam.URLPort=" + freePort(),
          "portalparam.IdleSeconds=3"});
      // No URLs are given, so the call-back only receives the count 0.
      acceptCallBack(startup);
      waitFor("the end page", () -> plugin.documents.contains("http://localhost/portal/started.html"));
    }
    Properties run = load(tmp.resolve("portal_shadow/run.properties"));
    assertEquals("Design", run.getProperty("Workspace"));
    assertEquals("http", run.getProperty("TunnelingMode"));
    assertEquals("false", run.getProperty("TunnelingDebug"));
    assertEquals("localhost", run.getProperty("CorbaProxyHost"));
    // The expected path is user.home/.preinst_<user.name>/infoprog.
    assertEquals(Path.of(System.getProperty("user.home"), ".preinst_" + System.getProperty("user.name"), "infoprog")
        .toString(), run.getProperty("PLLPreInstallerPath"));
    assertEquals("proxy.example", run.getProperty("http.proxyHost"));
    assertEquals("3128", run.getProperty("http.proxyPort"));
    // The ';' separated bypass list becomes '|' separated, and the leading '*' of *intra.example
    // is dropped.
    assertEquals("localhost|intra.example", run.getProperty("http.nonProxyHosts"));
    assertEquals("http://localhost/proxy.pac", run.getProperty("javaplugin.proxy.auto.url"));
  }
}
