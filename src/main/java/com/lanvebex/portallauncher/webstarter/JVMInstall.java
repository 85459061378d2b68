/*
 * Describes a Java runtime install by its launcher executable path, class archive path and VM
 * kind. An install comes from one of three sources: a check of a directory's files, a fixed entry
 * for the Microsoft VM, or a modal directory picker. The picker passes each chosen directory to
 * the same directory check and keeps asking until a directory passes or the user cancels.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.util.DirectoryFilter;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

class JVMInstall {
public static final int VM_SUN = 0;
public static final int VM_MS = 1;
public int vm_id = VM_SUN;
public String exe;
public String classes;
public String version;
public String javapath;
public String javaexefile;

/**
 * Returns null for a null path, for any exception while building the paths, or when either
 * expected file is missing. For example, "/opt/jdk" on Unix needs /opt/jdk/bin/java and
 * /opt/jdk/lib/classes.zip; other systems need bin/javaw.exe instead.
 */
public static JVMInstall getValidJVM(String jvmPath) {
    if (jvmPath == null) {
        return null;
    }
    File exe = null;
    File classes = null;
    try {
        exe =
                SecurityCalls.getInstance().newFile(
                        jvmPath
                                + File.separator
                                + "bin"
                                + File.separator
                                + (SecurityCalls.getInstance().getOsType()
                                        == SecurityCalls.OSTYPE_UNIX ? "java" : "javaw.exe"));

        classes =
                SecurityCalls.getInstance().newFile(
                        jvmPath
                                + File.separator
                                + "lib"
                                + File.separator
                                + "classes.zip");
    } catch (Exception ex) {
        return null;
    }
    // vm_id keeps its default VM_SUN here.
    if (exe.exists() && classes.exists()) {
        // VALIDE!
        JVMInstall jvm = new JVMInstall();
        jvm.exe = exe.getPath();
        jvm.classes = classes.getPath();
        return jvm;
    } else {
        return null;
    }
}

/**
 * Nothing on disk is checked; the class path is simply the current directory.
 */
public static JVMInstall getJview() {
    JVMInstall jvm = new JVMInstall();
    jvm.exe = "wjview.exe";
    jvm.classes = ".";
    jvm.vm_id = VM_MS;
    return jvm;
}

public static JVMInstall getJVMFromUser() {
    JVMInstall jvm = null;
    FileSelector fileDial =
            new FileSelector(
                    Services.getMainFrame(),
                    Language.getInstance().getMessage("select_jvm_dir"),
                    FileSelector.LOAD);
    fileDial.setModal(true);
    fileDial.setFilenameFilter(new DirectoryFilter());
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension windowSize = fileDial.getSize();
    fileDial.setLocation(
            (screenSize.width - windowSize.width) / 2,
            (screenSize.height - windowSize.height) / 2);
    String origTitle = Language.getInstance().getMessage("select_again");
    // jvm is always null at the top of each pass, so cancelling returns null.
    while (true) {
        fileDial.show(); // waits
        if (fileDial.getFile() == null) {
            return jvm;
        }
        // The picked directory path and file name are joined to form the directory passed to the
        // check.
        jvm = getValidJVM(fileDial.getDirectory() + fileDial.getFile());
        if (jvm != null) {
            return jvm;
        }
        // After a rejected choice, the dialog is retitled with the "select_again" message before
        // it is shown again.
        fileDial.setTitle(origTitle);
    }
}
}
