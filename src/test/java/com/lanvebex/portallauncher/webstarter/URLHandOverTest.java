/*
 * Checks that the applet hands its URLs to a running Portal and otherwise installs one that
 * carries them. First, URLPort points at a listening socket that plays the running Portal: both
 * URLs must arrive there and the end page must show, with no install folder made. Then URLPort is
 * swapped for a port nobody listens on, and the Portal is installed and launched. Its
 * run.properties must then hold the URLs as numbered Obj entries.
 */
package com.lanvebex.portallauncher.webstarter;

import static com.lanvebex.TestSupport.acceptCallBack;
import static com.lanvebex.TestSupport.copySite;
import static com.lanvebex.TestSupport.freePort;
import static com.lanvebex.TestSupport.load;
import static com.lanvebex.TestSupport.receiveURLs;
import static com.lanvebex.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javaplugin.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The URLs go to a running Portal; with none running, into the parameters of the Portal that is installed and launched. */
class URLHandOverTest {

  @TempDir
  Path tmp;

  @Test
  void sendsURLsToTheRunningPortalElseStartsOneWithThem() throws Exception {
    Path codebase = copySite(tmp.resolve("site"));
    Path install = tmp.resolve("portal_shadow");
    try (ServerSocket runningPortal = new ServerSocket(0); ServerSocket startup = new ServerSocket(0)) {
      // URLList separates URLs with ';'. The plain URLPort, at index 3 and replaced later, is
      // where a running Portal is looked for. portalparam.URLPort is the port given to an
      // installed one.
      String[] args = {codebase.toString(), "URLList=http://a/1;http://b/2", "allowReuseSession=true",
          "URLPort=" + runningPortal.getLocalPort(), "temp_supposed_location.linux_a=" + tmp,
          "portalparam.list=StartupPort;URLPort;IdleSeconds", "portalparam.StartupPort=" + startup.getLocalPort(),
          "portalparam.URLPort=" + freePort(), "portalparam.IdleSeconds=3"};
      JavaPlugin plugin = new JavaPlugin(args);
      // Both URLs must arrive in URLList order.
      assertEquals(List.of("http://a/1", "http://b/2"), receiveURLs(runningPortal));
      waitFor("the end page", () -> plugin.documents.contains("http://localhost/portal/started.html"));
      assertFalse(Files.exists(install));

      // no Portal answers: it is installed and started with the URLs in its parameters
      args[3] = "URLPort=" + freePort();
      JavaPlugin second = new JavaPlugin(args);
      acceptCallBack(startup);
      waitFor("the end page", () -> second.documents.contains("http://localhost/portal/started.html"));
      Properties run = load(install.resolve("run.properties"));
      // NbObj counts the URLs. Each becomes Obj.i, numbered from 0 in URLList order, with Type
      // PortalURL and the URL as Value.
      assertEquals("2", run.getProperty("NbObj"));
      assertEquals("PortalURL", run.getProperty("Obj.0.Type"));
      assertEquals("http://a/1", run.getProperty("Obj.0.Value"));
      assertEquals("http://b/2", run.getProperty("Obj.1.Value"));
    }
  }
}
