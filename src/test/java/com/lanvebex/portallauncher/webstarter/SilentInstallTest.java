/*
 * Runs the applet twice through JavaPlugin with parameters for a silent install into the temporary
 * folder, then checks what the install leaves behind. The first run must show the started page
 * once the launched Portal has called back on the startup socket. It must also leave
 * run.properties with the version and PortalHome, an executable startPortal.sh and
 * version.properties. The second run gets the same codebase and startup port but a new URL port,
 * and must keep the existing folder and rewrite URLPort.
 */
package com.lanvebex.portallauncher.webstarter;

import static com.lanvebex.TestSupport.acceptCallBack;
import static com.lanvebex.TestSupport.copySite;
import static com.lanvebex.TestSupport.freePort;
import static com.lanvebex.TestSupport.labels;
import static com.lanvebex.TestSupport.load;
import static com.lanvebex.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javaplugin.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Silent install and launch, then a second run that finds the install and only updates it. */
class SilentInstallTest {

  @TempDir
  Path tmp;

  /**
   * JavaPlugin takes the codebase folder first and splits each later argument at its first '='
   * into an applet parameter. The portalparam.list names the three values that reach
   * run.properties. IdleSeconds=3 makes the launched Portal stop after 3 s without a connection.
   */
  private JavaPlugin start(Path codebase, int startupPort, int urlPort) throws Exception {
    return new JavaPlugin(new String[] {codebase.toString(),
        "temp_supposed_location.linux_a=" + tmp,
        "portalparam.list=StartupPort;URLPort;IdleSeconds",
        "portalparam.StartupPort=" + startupPort,
        "portalparam.URLPort=" + urlPort,
        "portalparam.IdleSeconds=3"});
  }

  @Test
  void installsLaunchesThenReusesTheInstall() throws Exception {
    Path codebase = copySite(tmp.resolve("site"));
    Path install = tmp.resolve("portal_shadow");
    // Port 0 lets the system pick a free port. The socket stays open through both runs, so each
    // Portal's callback lands on it.
    try (ServerSocket startup = new ServerSocket(0)) {
      JavaPlugin plugin = start(codebase, startup.getLocalPort(), freePort());
      acceptCallBack(startup);
      // documents is filled by JavaPlugin.showDocument, so the page showing up there means the
      // applet asked the browser to show it.
      waitFor("the end page", () -> plugin.documents.contains("http://localhost/portal/started.html"));
      assertTrue(labels(plugin).contains("Starting the Portal..."));
      Properties run = load(install.resolve("run.properties"));
      assertEquals("5.0.1", run.getProperty("version"));
      assertEquals(install.toString(), run.getProperty("PortalHome"));
      assertTrue(Files.isExecutable(install.resolve("startPortal.sh")));
      assertTrue(Files.exists(install.resolve("version.properties")));

      // the second run reuses the install: nothing is downloaded again, the new parameter is saved
      Path marker = Files.createFile(install.resolve("marker"));
      int newURLPort = freePort();
      // The URL port differs from the first run's, so the value read at the end can only come from
      // a rewrite of run.properties.
      JavaPlugin second = start(codebase, startup.getLocalPort(), newURLPort);
      acceptCallBack(startup);
      waitFor("the end page", () -> second.documents.contains("http://localhost/portal/started.html"));
      assertTrue(Files.exists(marker));
      assertEquals(String.valueOf(newURLPort), load(install.resolve("run.properties")).getProperty("URLPort"));
    }
  }
}
