/*
 * Drives the install wizard, which shows because shadowInstallMode=false, by clicking buttons by
 * label and waiting for pages by their label text. On the folder page it checks the default under
 * the user's home, refuses a folder that can't be made, and picks one with Browse. It also keeps a
 * folder typed without Enter across back and next. It then goes through Summary and the start
 * question to the Portal's callback. Finally it writes the registry file in the real home listing
 * this version and folder, so a second run offers to reinstall. That file is deleted in finally
 * because it lies outside the temporary folder.
 */
package com.lanvebex.portallauncher.webstarter;

import static com.lanvebex.TestSupport.acceptCallBack;
import static com.lanvebex.TestSupport.answer;
import static com.lanvebex.TestSupport.click;
import static com.lanvebex.TestSupport.copySite;
import static com.lanvebex.TestSupport.dialog;
import static com.lanvebex.TestSupport.freePort;
import static com.lanvebex.TestSupport.load;
import static com.lanvebex.TestSupport.textFields;
import static com.lanvebex.TestSupport.waitFor;
import static com.lanvebex.TestSupport.waitForLabel;
import static com.lanvebex.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.awt.PopupWindow;
import java.awt.EventQueue;
import java.awt.TextField;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javaplugin.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The install wizard through every page to Finish, then the reinstall question. */
class WizardTest {

  @TempDir
  Path tmp;

  /**
   * Each run starts on Welcome. start presses next there, so it returns with the wizard on the
   * following page.
   */
  private JavaPlugin start(Path codebase, ServerSocket startup) throws Exception {
    JavaPlugin plugin = new JavaPlugin(new String[] {codebase.toString(), "shadowInstallMode=false",
        "portalparam.list=StartupPort;URLPort;IdleSeconds", "portalparam.StartupPort=" + startup.getLocalPort(),
        "portalparam.URLPort=" + freePort(), "portalparam.IdleSeconds=3"});
    waitForLabel(plugin, "Welcome");
    click(plugin, "next");
    return plugin;
  }

  private static void setText(TextField field, String text) throws Exception {
    // The text is set on the AWT event thread, and the call waits for it, so the field holds the
    // value before the next click.
    EventQueue.invokeAndWait(() -> field.setText(text));
  }

  @Test
  void installsThroughTheWizardThenAsksToReinstall() throws Exception {
    Path codebase = copySite(tmp.resolve("site"));
    Path home = Path.of(System.getProperty("user.home"));
    // A regular file as parent makes "a file/sub" impossible to create.
    Path file = Files.createFile(tmp.resolve("a file"));
    // Built from the real path of tmp, because the field filled by Browse is compared with it at
    // 190.
    Path install = tmp.toRealPath().resolve("chosen");
    try (ServerSocket startup = new ServerSocket(0)) {
      JavaPlugin plugin = start(codebase, startup);
      waitForLabel(plugin, "In which folder do you want to install the Portal?");
      TextField folder = textFields(plugin).get(0);
      assertEquals(home.resolve("Portal").toString(), folder.getText());

      // a folder that can't be made is refused with its message
      setText(folder, file.resolve("sub").toString());
      click(plugin, "next");
      // The first popup is answered Yes. The second is closed with OK, and its text must carry the
      // failure message.
      answer(PopupWindow.class, "Yes");
      assertTrue(answer(PopupWindow.class, "OK").contains("This folder could not be created."));

      // Browse: the folder chosen in the FileSelector, then created after Yes
      setText(folder, tmp.resolve("portal").toString());
      // Typing "chosen" in the FileSelector and pressing OK puts tmp/chosen into the folder field.
      click(plugin, "Browse...");
      FileSelector selector = dialog(FileSelector.class);
      setText(textFields(selector).get(0), "chosen");
      click(selector, "OK");
      waitFor("the chosen folder", () -> folder.getText().equals(install.toString()));
      click(plugin, "next");
      // The chosen folder doesn't exist yet. Yes creates it and moves on to Summary, as the next
      // check shows.
      assertTrue(answer(PopupWindow.class, "Yes").contains("This folder does not exist."));
      waitForLabel(plugin, "Summary");
      assertTrue(Files.isDirectory(install));

      // a folder typed without Enter is still there when its page shows again
      String typed = tmp.resolve("typed").toString();
      click(plugin, "back");
      waitForLabel(plugin, "In which folder do you want to install the Portal?");
      setText(textFields(plugin).get(0), typed);
      click(plugin, "next");
      answer(PopupWindow.class, "Yes");
      waitForLabel(plugin, "Summary");
      click(plugin, "back");
      waitForLabel(plugin, "In which folder do you want to install the Portal?");
      assertEquals(typed, textFields(plugin).get(0).getText());
      // The folder is set back to the chosen one so the install goes there.
      setText(textFields(plugin).get(0), install.toString());
      click(plugin, "next");
      waitForLabel(plugin, "Summary");

      // Next on Summary installs. The start question comes after run.properties is written with
      // version 5.0.1.
      click(plugin, "next");
      waitForLabel(plugin, "Do you want to start it now?");
      assertEquals("5.0.1", load(install.resolve("run.properties")).getProperty("version"));
      click(plugin, "next");
      acceptCallBack(startup);
      waitFor("the end page", () -> plugin.documents.contains("http://localhost/portal/started.html"));

      // the info program's registry knows this install of this version: the wizard asks to reinstall
      Path registry = home.resolve(".portal_installs");
      // One line holds the version, the word install and the folder.
      write(registry, "5.0.1 install " + install + "\n");
      try {
        // Same startup socket, so the second Portal's callback arrives where acceptCallBack waits.
        JavaPlugin second = start(codebase, startup);
        waitForLabel(second, "This version of the Portal is already installed in " + install);
        click(second, "next");
        waitForLabel(second, "Do you want to start it now?");
        click(second, "next");
        acceptCallBack(startup);
        waitFor("the end page", () -> second.documents.contains("http://localhost/portal/started.html"));
      } finally {
        Files.delete(registry);
      }
    }
  }
}
