/*
 * Checks SecurityCalls.getInstance on this Linux machine. It must return one shared instance of
 * the base class that reports Linux, Unix, "linux_a" and an unknown VM. MSSecurityCalls, built
 * directly, must give MSFile objects. Those files are written, listed, read, renamed and deleted
 * in a temporary folder.
 */
package com.lanvebex.portalnative.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The OS and VM of this machine, and files through the Microsoft VM's calls. */
class SecurityCallsTest {

  @Test
  void detectsThisLinuxVM() {
    SecurityCalls calls = SecurityCalls.getInstance();
    assertSame(SecurityCalls.class, calls.getClass());
    // A second call returns the same object, so the instance is kept.
    assertSame(calls, SecurityCalls.getInstance());
    assertEquals(SecurityCalls.OS_LINUX, calls.getOsId());
    assertEquals(SecurityCalls.OSTYPE_UNIX, calls.getOsType());
    // The same suffix as in the temp_supposed_location.linux_a parameter of the webstarter tests.
    assertEquals("linux_a", calls.getDSOs());
    assertEquals(SecurityCalls.VM_UNKNOWN, calls.getVmId());
  }

  @Test
  void microsoftVMFilesAreWrapped(@TempDir Path tmp) throws Exception {
    // getInstance gave the base class here, so the Microsoft VM variant is built by hand.
    SecurityCalls calls = new MSSecurityCalls();
    File dir = calls.newFile(tmp.toString());
    File file = calls.newFile(dir, "data.txt");
    assertTrue(file instanceof MSFile);
    try (OutputStream out = calls.newFileOutputStream(file)) {
      out.write("written".getBytes());
    }
    assertTrue(file.exists());
    // The path joins the folder given to newFile with the name.
    assertEquals(tmp.resolve("data.txt").toString(), file.getPath());
    assertEquals("data.txt", dir.list()[0]);
    try (InputStream in = calls.newFileInputStream(file)) {
      assertEquals("written", new String(in.readAllBytes()));
    }
    File moved = calls.newFile(dir, "moved.txt");
    // renameTo and delete go through the MSFile.
    assertTrue(file.renameTo(moved));
    assertTrue(moved.delete());
  }
}
