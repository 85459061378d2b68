/*
 * Runs SendURL against a local ServerSocket that plays the running Portal, and reads back what
 * arrives with TestSupport.receiveURLs. The tests pin down which URLs are decoded, what happens
 * when no Portal listens, and what happens when no Portal is started. A second part writes a
 * run.properties and a start command so that SendURL starts a Portal, which must call back on the
 * startup port.
 */
package com.lanvebex.catweb.base.net.url;

import static com.lanvebex.TestSupport.freePort;
import static com.lanvebex.TestSupport.receiveURLs;
import static com.lanvebex.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** URLs handed to a running Portal, or to one that SendURL starts. */
class SendURLTest {

  /**
   * The send happens before receiveURLs accepts, so the connection waits in the server socket's
   * backlog until accept takes it.
   */
  private static List<String> send(String... urls) throws Exception {
    try (ServerSocket portal = new ServerSocket(0)) {
      SendURL sendURL = new SendURL();
      sendURL.setURLPort(portal.getLocalPort());
      assertTrue(sendURL.sendURLsToRunningPortal(urls));
      return receiveURLs(portal);
    }
  }

  @Test
  void sendsTheURLsToTheRunningPortal() throws Exception {
    // Only the URL carrying PublishVersion is expected decoded, so %20 becomes a space there while
    // the plain URL is unchanged.
    assertEquals(List.of("http://h/doc", "http://h/pub?PublishVersion=a b"),
        send("http://h/doc", "http://h/pub?PublishVersion=a%20b"));

    // freePort closes its socket before returning, so nothing listens on that port and the send is
    // expected to report false.
    SendURL nobody = new SendURL();
    nobody.setURLPort(freePort());
    assertFalse(nobody.sendURLsToRunningPortal(new String[] {"http://h/doc"}));
  }

  @Test
  void publishedVersionsAreDecoded() throws Exception {
    // %2F gives '/', %00 is dropped, %E9 gives é and the unfinished %2 is kept; the plain URL
    // keeps its %20.
    assertEquals(List.of("PublishVersion=x/y\u00e9z%2", "http://h/a%20b"),
        send("PublishVersion=x%2Fy%00%E9z%2", "http://h/a%20b"));
  }

  @Test
  void startsThePortalAndSendsTheURLsWhenItCallsBack(@TempDir Path dir) throws Exception {
    SendURL sendURL = new SendURL();
    // A fresh SendURL with no startup port or command is expected to fail to start a Portal.
    assertFalse(sendURL.startPortalWithURLs(new String[] {"http://h/doc"}));

    int startupPort = freePort();
    write(dir.resolve("run.properties"),
        "StartupPort=" + startupPort + "\nURLPort=" + freePort() + "\nIdleSeconds=2\n"
        // the Portal prints it before it calls back: more than a pipe holds
        + "Padding=" + "x".repeat(100000) + "\n");
    sendURL.setStartupPort(startupPort);
    // The java launcher runs the Portal source file directly, and dir is passed so that it reads
    // the run.properties written above.
    sendURL.setPortalCommand("java " + Path.of("stubs/site/webstarter/linux_a/Portal.java").toAbsolutePath() + " " + dir);
    assertTrue(sendURL.startPortalWithURLs(new String[] {"http://h/doc"}));
  }

  @Test
  void givesUpWithNoStart() throws Exception {
    // A child JVM with this test's java and class path runs SendURL's main; with a free port after
    // -purl and -nostart, exit code 1 is expected.
    Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
        System.getProperty("java.class.path"), SendURL.class.getName(), "-purl", String.valueOf(freePort()),
        "-nostart", "http://h/doc").inheritIO().start();
    assertEquals(1, p.waitFor());
  }
}
