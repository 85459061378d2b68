/*
 * Provides one process-wide SecurityCalls object through which callers reach files, URL
 * connections, sockets, system properties, file dialogs and processes. The base methods call the
 * Java APIs directly. getInstance first detects the operating system and VM vendor from system
 * properties, then loads a vendor-specific subclass by name, falling back to this class if that
 * fails. The detected OS id, OS type, VM id and platform string are static fields filled in one
 * pass by initVmDatas, and the instance getters trigger that detection if it has not yet run.
 */
package com.lanvebex.portalnative.security;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

public class SecurityCalls
{
  
  /**
   * Cached by getInstance on first call and returned by every later call.
   */
  static private SecurityCalls singleton = null;
  
  public static final int BROWSER_NONE      = 0;
  public static final int BROWSER_NETSCAPE  = 1;
  public static final int BROWSER_HOTJAVA   = 2;
  public static final int BROWSER_IE        = 3;

 public static final int VM_UNKNOWN   = 0;
 public static final int VM_NETSCAPE  = 1;
 public static final int VM_SUN       = 2;
 public static final int VM_IBM       = 3;
 public static final int VM_SGI       = 4;
 public static final int VM_HP        = 5;
 public static final int VM_MICROSOFT = 6;
 public static final int VM_APPLE     = 7;

 /**
  * The value -1 marks "not yet detected"; os_id and ostype use the same marker.
  */
 private static int vm_id = -1;

 public static final int OS_UNKNOWN    = 0;
 public static final int OS_LINUX      = 1;
 public static final int OS_SOLARIS    = 2;
 public static final int OS_AIX        = 3;
 public static final int OS_IRIX       = 4;
 public static final int OS_HPUX       = 5;
 /**
  * The ids are out of numeric order (HP-UX 11 is 9), so compare against the named constants rather
  * than ranges.
  */
 public static final int OS_HPUX11     = 9;
 public static final int OS_WINDOWS_95 = 6;
 public static final int OS_WINDOWS_NT = 7;
 public static final int OS_MAC        = 8;

 private static int os_id = -1;

 public static final int OSTYPE_UNIX = 1;
 public static final int OSTYPE_WINDOWS = 2;

private static int ostype = -1;

/**
 * Set only for Linux, Solaris, AIX, HP-UX, IRIX and the two Windows groups; it stays null for Mac
 * and unknown systems.
 */
private static String dsos;

 private static void initVmDatas()
 {
  // Only os_id is tested because a single pass sets os_id, ostype and vm_id together.
  if ( os_id == -1 )
  {
   String os = System.getProperty("os.name");
     // a missing property is treated as an empty name
   if (os == null)
    os = "";
   // The UNIX default is changed only by the Windows branches, so Mac and unknown systems also
   // report OSTYPE_UNIX.
   ostype = OSTYPE_UNIX;
   if(os.indexOf("Linux")!=-1) {
    os_id = OS_LINUX;
    dsos = "linux_a";
   } else if(os.indexOf("Solaris")!=-1 || os.indexOf("SunOS")!=-1) {
    os_id = OS_SOLARIS;
    dsos = "solaris_a";
   } else if(os.indexOf("AIX")!=-1) {
    os_id = OS_AIX;
    dsos = "aix_a";
   } else if(os.indexOf("HP-UX")!=-1) {
    String osversion = System.getProperty("os.version");
    int majorVer = 0;
    try {
     int firstDot = osversion.indexOf('.');
     int secondDot = osversion.indexOf('.',firstDot+1);
     // The number between the first and second dots is the major version: for "B.11.00" the dots
     // sit at 1 and 4, substring(2,4) is "11", so majorVer is 11; a null version or a missing
     // second dot throws, which is swallowed and leaves 0.
     majorVer = Integer.parseInt(osversion.substring(firstDot+1,secondDot));
    } catch ( Throwable t ) {}

    // A version of 10 or below, or the default 0 after a failed parse, selects OS_HPUX; anything
    // higher selects OS_HPUX11.
    if ( majorVer <= 10 )
    {
     os_id = OS_HPUX;
     dsos = "hpux_a";
    }else{
     os_id = OS_HPUX11;
     dsos = "hpux_b";
    }
   } else if(os.indexOf("IRIX")!=-1 || os.indexOf("Irix")!=-1) {
    os_id = OS_IRIX;
    dsos = "irix_a";
   } else if(os.indexOf("Mac OS")!=-1 || os.indexOf("MacOS")!=-1 ) {
    os_id = OS_MAC;
   } else if(os.indexOf("Windows NT")!=-1 || os.indexOf("Windows 200")!=-1 || os.indexOf("Windows XP")!=-1 || os.indexOf("Windows Vista")!=-1) {
    os_id = OS_WINDOWS_NT;
    dsos = "intel_a";
    ostype = OSTYPE_WINDOWS;
   } else if(os.indexOf("Windows 9")!=-1) {
    os_id = OS_WINDOWS_95;
    dsos = "win_a";
    ostype = OSTYPE_WINDOWS;
   } else {
    os_id = OS_UNKNOWN;
    // os_id becomes 0, so later calls do not repeat detection, and dsos stays null.
    System.out.println("Unknown os name: '"+os+"'");
   }
   String vm = System.getProperty("java.vendor");
     // a missing property is treated as an empty name
   if (vm == null)
    vm = "";
   // Branches are tried in order and the first vendor substring found wins.
   if(vm.indexOf("Netscape")!=-1) {
    vm_id = VM_NETSCAPE;
   } else if(vm.indexOf("Apple")!=-1 ) {
    vm_id = VM_APPLE;
   } else if(vm.indexOf("Sun Microsystems Inc.")!=-1) {
    vm_id = VM_SUN;
   } else if(vm.indexOf("IBM Corp")!=-1) {
    vm_id = VM_IBM;
   } else if(vm.indexOf("Silicon")!=-1) {
    vm_id = VM_SGI;
   } else if(vm.indexOf("Hewlett Packard Co.")!=-1 || vm.indexOf("Hewlett-Packard Co.")!=-1) {
    vm_id = VM_HP;
   } else if(vm.indexOf("Microsoft Corp")!=-1) {
    vm_id = VM_MICROSOFT;
   } else {
    vm_id = VM_UNKNOWN;
    System.out.println("Unknown vendor name: '"+vm+"'");
   }
  }
 }

 public final int getOsId()
 {
  if ( os_id == -1 ) initVmDatas();
  return os_id;
 }

 public final int getVmId()
 {
  if ( vm_id == -1 ) initVmDatas();
  return vm_id;
 }

 public final int getOsType()
 {
  if ( ostype == -1 ) initVmDatas();
  return ostype;
 }

 public final String getDSOs()
 {
  // For Mac or unknown systems dsos is still null after detection, so this calls initVmDatas
  // again, which returns at once because os_id is set, and null is returned.
  if( dsos == null) initVmDatas();
  return dsos;
}
 
  public static SecurityCalls getInstance()
  {
    String vendorPrefix;
    
    if (singleton != null ) return singleton ;
    
    initVmDatas();
    
    // The prefix picks the class name: a Microsoft VM gives "...MSSecurityCalls", a Netscape VM
    // "...NSSecurityCalls", any other vendor plain "...SecurityCalls".
    if ( vm_id == VM_MICROSOFT )
    {
      vendorPrefix = "MS" ;
    }
    else if ( vm_id == VM_NETSCAPE ) 
     {
      vendorPrefix = "NS" ;
    }
    else {
      vendorPrefix = "" ;
    }
    
    // the vendor-specific subclass is loaded by name
    String class_name = "com.lanvebex.portalnative.security." + vendorPrefix + "SecurityCalls" ;
    
    try
    {
      // newInstance needs a public no-argument constructor; with an empty prefix this instantiates
      // SecurityCalls itself.
      singleton = (SecurityCalls) Class.forName(class_name).newInstance() ;
    } 
    catch (Exception e)
    { 
      System.out.println("Couldn't instanciate " + class_name) ;
      // Any exception, whether the class cannot be found, built or cast, leaves the unchecked base
      // implementation as the singleton.
      singleton = new SecurityCalls() ;
    }
           
    return singleton ;
  } 

  public SecurityCalls()
  {
  }

  /**
   * The base methods delegate directly with no permission checks; subclasses override them to add
   * assertions.
   */
  public InputStream getInputStream(URLConnection urlconnection)
    throws IOException
  {
     return urlconnection.getInputStream();
  }

  public OutputStream getOutputStream(URLConnection urlconnection)
    throws IOException
  {
     return urlconnection.getOutputStream();
  }

  public InetAddress getInetAddressByName(String hostName)
     throws UnknownHostException 
  {
     return InetAddress.getByName(hostName);
  }

  public void connect(URLConnection urlconnection)
    throws IOException
  {
    urlconnection.connect();
  }   
  
  
  // Properties access
  
  public void setSystemProperties(Properties ppties) 
  {
    System.setProperties(ppties);
  }
  
  public Properties getSystemProperties() 
  {
    return System.getProperties();
  }
  
  public String getSystemProperty(String name) 
  {
    return System.getProperty(name);
  }  
  
  // File access

   public FileInputStream newFileInputStream(File file) throws IOException {
     return new FileInputStream(file);
   }

   public FileOutputStream newFileOutputStream(File file) throws IOException {
     return new FileOutputStream(file);
   }

   /**
    * Returns a plain File, so the base stream factories accept any File.
    */
   public File newFile(String name) {
     return new File(name);
   }

   public File newFile(File dir, String name) {
     return new File(dir, name);
   }

  // Exec access

   public Process exec(String[] cmdarray) throws IOException {
     return Runtime.getRuntime().exec(cmdarray);
   }

  // GUI access
  public FileDialog newFileDialog(Frame parent, String title, int mode) {
    return new FileDialog(parent, title, mode);
  }

  // Network access

  public ServerSocket newServerSocket(int port) throws IOException {
    return new ServerSocket(port);
  }

  public Socket newSocket(InetAddress ia, int port) throws IOException {
    return new Socket(ia, port);
  }

  public Socket accept(ServerSocket ss) throws IOException {
    return ss.accept();
  }
  
  /**
   * Returns true without checking anything.
   */
  public boolean verifyCertificate() {
    return true;
  }

}
