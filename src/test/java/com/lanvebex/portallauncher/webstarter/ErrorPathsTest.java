/*
 * Starts JavaPlugin twice on copies of the test site, and each time answers the error PopupWindow
 * with OK. It then waits for the pages the plugin records in documents.
 */
package com.lanvebex.portallauncher.webstarter;

import static com.lanvebex.TestSupport.answer;
import static com.lanvebex.TestSupport.copySite;
import static com.lanvebex.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.portallauncher.webstarter.awt.PopupWindow;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javaplugin.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** No allowed JVM, then no install folder: each gives its error popup. */
class ErrorPathsTest {

  @TempDir
  Path tmp;

  @Test
  void noAllowedJVMThenNoInstallFolder() throws Exception {
    Path codebase = copySite(tmp.resolve("site"));
    // Allowing only 1.4 for linux_a means the running VM does not qualify.
    JavaPlugin plugin = new JavaPlugin(new String[] {codebase.toString(), "allowed_jvms.linux_a=1.4",
        "temp_supposed_location.linux_a=" + tmp});
    assertTrue(answer(PopupWindow.class, "OK").contains("No allowed Java VM was found on this machine."));
    // Two pages are expected in order: the JVM download page, then the started page.
    waitFor("the end page", () -> plugin.documents.size() == 2);
    assertEquals(List.of("http://localhost/portal/jvm_download.html", "http://localhost/portal/started.html"),
        plugin.documents);

    // a server without the info program of this OS: no temp folder is known, and none may be chosen
    Path other = copySite(tmp.resolve("other"));
    Files.delete(other.resolve("linux_a/infoprog.sh"));
    // With choosing the folder forbidden, the plugin has no way to get an install folder.
    JavaPlugin second = new JavaPlugin(new String[] {other.toString(), "allowChooseInstallDir=false"});
    assertTrue(answer(PopupWindow.class, "OK").contains("No install folder was found."));
    waitFor("the end page", () -> second.documents.contains("http://localhost/portal/started.html"));
  }
}
