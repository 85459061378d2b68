package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.util.DirectoryFilter;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

/**
 * Object that describes a JVM installed on the machine
 */
class JVMInstall {

	/** Java Virtual Machine identifier : Sun VM 	 */
	public static final int VM_SUN = 0;
	/** Java Virtual Machine identifier : MS VM	 */
	public static final int VM_MS  = 1;


	/** Java Virtual Machine identifier    */
	public int    vm_id   = VM_SUN;
	/** full path to the java exe          */
	public String exe;
	/** full path to the classes           */
	public String classes;
	/** Version                            */
	public String version;

	/** 
	 * check a directory to see if it's a valid JVM install:
	 * it should contain the java executable in "bin" and "lib/classes.zip"
	 * @param  pth  in which directory should we search a valid JVM 
	 * @return a JVMInstall if success, else null
	 */
	public static JVMInstall getValidJVM(String pth) {
		if (pth == null) return null;
		File ext=null, staticClassesPath = null;
		try {
			ext = SecurityCalls.getInstance().newFile(pth +File.separator+"bin"+File.separator+(SecurityCalls.getInstance().getOsType()==1 ? "java" : "javaw.exe"));
			staticClassesPath = SecurityCalls.getInstance().newFile(pth + File.separator + "lib" + File.separator + "classes.zip");
		} catch (Exception E) {
			return null;
		}
		if (!ext.exists() || !staticClassesPath.exists()) {
			return null;
		}
		JVMInstall ret = new JVMInstall();
		ret.exe = ext.getPath();
		ret.classes = staticClassesPath.getPath();
		return ret;
	}

	/**
	 * return a JVM object that is corresponding to M$ VM
	 */
	public static JVMInstall getJview() {
		JVMInstall ret = new JVMInstall();
		ret.exe = "wjview.exe";
		ret.classes = ".";
		ret.vm_id = VM_MS;
		return ret;
	}

	/**
	 * ask a java VM from the user
	 */
	public static JVMInstall getJVMFromUser() {
		JVMInstall result = null;
		FileSelector fs = new FileSelector(Services.getMainFrame(), Language.getInstance().getMessage("select_jvm_dir"), 0);
		fs.setModal(true);
		fs.setFilenameFilter(new DirectoryFilter());
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension sbound = fs.getSize();
		fs.setLocation((screen.width - sbound.width)/2, (screen.height - sbound.height)/2);
		String mess = Language.getInstance().getMessage("select_again");
		while (true) {
			fs.show();
			if (fs.getFile() == null) {
				break;
			}
			result = getValidJVM(fs.getDirectory()+fs.getFile());
			if (result != null) {
				break;
			}
			fs.setTitle(mess);
		}	
		return result;
	}

}
