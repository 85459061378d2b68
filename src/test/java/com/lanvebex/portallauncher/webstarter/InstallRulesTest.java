/*
 * Checks, piece by piece, the install rules that Installer, PortalInstall and InfoGatherer follow.
 * Installer.doInstall is fed a small site written on the fly and a fixed JVMInstall, and the files
 * it writes into tmp/install are read back. PortalInstall is checked against a run.properties
 * written by hand. InfoGatherer is checked on an info file and, for %VAR% replacement, on the
 * site's info program.
 */
package com.lanvebex.portallauncher.webstarter;

import static com.lanvebex.TestSupport.copySite;
import static com.lanvebex.TestSupport.load;
import static com.lanvebex.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the install rests on: ^VAR^ replacement, parameter update, info file, %VAR% replacement. */
class InstallRulesTest {

  @TempDir
  Path tmp;

  /**
   * These fields feed the ^JVMEXE^, ^JVMCLASSES^ and ^JAVAPATH^ variables, and the version 17
   * selects download_17.properties.
   */
  private static JVMInstall jvm() {
    JVMInstall jvm = new JVMInstall();
    jvm.exe = "/jdk/bin/java";
    jvm.classes = "/jdk/lib";
    jvm.javapath = "/jdk/bin";
    jvm.javaexefile = "java";
    jvm.version = "17";
    return jvm;
  }

  /**
   * The site folder name uses the script's hash, so each call gets its own site, but every call
   * installs into the same tmp/install.
   */
  private PortalInstall install(String downloadScript) {
    Path site = tmp.resolve("site" + downloadScript.hashCode());
    write(site.resolve("webstarter/linux_a/version.properties"), "version=7\n");
    write(site.resolve("webstarter/linux_a/tool"), "echo tool\n");
    // One binary is copied: source tool becomes tool.sh in the install folder, and ^BIN.1^ names
    // it.
    write(site.resolve("webstarter/linux_a/download_17.properties"),
        "binaries=1\nbin.1.source=tool\nbin.1.dest=tool.sh\n" + downloadScript);
    Properties params = new Properties();
    params.put("Workspace", "Design");
    // The Workspace parameter given here is expected to reach run.properties even though the
    // download script never names it.
    Installer installer = new Installer(site.toUri().toString(), false, params, null, null);
    return installer.doInstall(tmp.resolve("install").toFile(), jvm(), "7");
  }

  @Test
  void downloadScriptVariablesAreReplaced() throws Exception {
    Path dir = tmp.resolve("install");
    // ^INSTALLDIR^/^BIN.1^ should become dir + "/tool.sh"; the unknown ^NOPE^ makes the Lost key
    // disappear rather than keep the raw text.
    PortalInstall pi = install("portalparams=2\n"
        + "portalparam.1.key=Tool\nportalparam.1.val=^INSTALLDIR^/^BIN.1^\n"
        + "portalparam.2.key=Lost\nportalparam.2.val=^NOPE^\n"
        + "shellName=start.sh\nshell=^JVMEXE^ -cp ^JVMCLASSES^ in ^JAVAPATH^\n");
    assertEquals(dir.resolve("start.sh").toFile(), pi.startFile);
    assertEquals("/jdk/bin/java -cp /jdk/lib in /jdk/bin", Files.readString(dir.resolve("start.sh")));
    Properties run = load(dir.resolve("run.properties"));
    assertEquals(dir + "/tool.sh", run.getProperty("Tool"));
    assertNull(run.getProperty("Lost"));
    assertEquals("Design", run.getProperty("Workspace"));
    assertEquals("echo tool\n", Files.readString(dir.resolve("tool.sh")));

    // a variable that is not closed: no shell name, no install
    assertNull(install("shellName=^BIN.1\n"));
  }

  @Test
  void previousInstallParametersAreUpdated() throws Exception {
    // portalparams lists the keys that belong to the previous install, here Keep and Drop;
    // PortalHome and version are outside that list.
    write(tmp.resolve("run.properties"),
        "version=5\nstartupfile=start.sh\nportalparams=Keep,Drop\nKeep=1\nDrop=2\nPortalHome=/x\n");
    PortalInstall pi = PortalInstall.getPreviousInstall(tmp.toFile());
    assertEquals(tmp.resolve("start.sh").toFile(), pi.startFile);
    Properties changed = new Properties();
    changed.put("Keep", "1");
    changed.put("New", "3");
    // Drop is removed because it is absent from changed, New is added, and keys outside
    // portalparams are left as they were.
    pi.updateInstallParams(changed);

    Properties run = load(tmp.resolve("run.properties"));
    assertEquals("1", run.getProperty("Keep"));
    assertEquals("3", run.getProperty("New"));
    assertNull(run.getProperty("Drop"));
    assertEquals("/x", run.getProperty("PortalHome"));
    assertEquals("5", run.getProperty("version"));

    // Without a version the previous install is not recognised, and neither is a folder with no
    // run.properties.
    write(tmp.resolve("run.properties"), "startupfile=start.sh\n");
    assertNull(PortalInstall.getPreviousInstall(tmp.toFile()));
    assertNull(PortalInstall.getPreviousInstall(tmp.resolve("none").toFile()));
  }

  @Test
  void infoFileIsReadLineByLine() {
    File file = tmp.resolve("infos.properties").toFile();
    // The CRLF ending is expected to be trimmed and a key may hold spaces. The line is split at
    // its first '=' only, so "env X=a=b" gives a=b, and the line with no '=' is skipped, for 3
    // entries.
    write(file.toPath(), "jvmexe=/jdk/bin/java\r\nprevious install=/a b\nno answer\nenv X=a=b\n");
    Properties info = new Properties();
    InfoGatherer.readInfoFile(file, info);
    assertEquals("/jdk/bin/java", info.get("jvmexe"));
    assertEquals("/a b", info.get("previous install"));
    assertEquals("a=b", info.get("env X"));
    assertEquals(3, info.size());
    assertFalse(InfoGatherer.readInfoFile(tmp.resolve("none").toFile(), info));
  }

  @Test
  void environmentVariablesAreAskedOfTheInfoProgram() throws Exception {
    Path codebase = copySite(tmp.resolve("site"));
    InfoGatherer info = InfoGatherer.getInstance();
    // parseForVars asks the info program for each %VAR% it finds; replaceEnvVar then gives null if
    // any variable is unknown or a % is never closed.
    info.initialize(codebase.resolve("linux_a/infoprog.sh").toUri().toString(), "infoprog");
    info.parseForVars("%HOME%/portal;%NO_SUCH_VAR%/x");
    // The same variable appearing twice is replaced both times.
    assertEquals(System.getenv("HOME") + "/portal/" + System.getenv("HOME"), info.replaceEnvVar("%HOME%/portal/%HOME%"));
    assertNull(info.replaceEnvVar("%NO_SUCH_VAR%/x"));
    assertNull(info.replaceEnvVar("%HOME/x"));
  }
}
