/*
 * Wraps a real file path in a File subclass so that path queries, tests and changes on it first
 * assert the FILEIO permission through PolicyEngine and then delegate to the wrapped File. The
 * inherited File state names the current directory, so only the overridden methods reach the
 * wrapped path. MSSecurityCalls creates these objects in newFile and unwraps them with getTrueFile
 * when it opens streams.
 */
package com.lanvebex.portalnative.security;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

// Wraps the real file; every access asserts the file I/O permission first.
class MSFile extends File
{
  /**
   * Every constructor passes this path to super, so any File method not overridden below works on
   * the current directory rather than on truefile.
   */
  private static final String DUMMY_FILE = ".";
  /**
   * The path every override delegates to; it is set once in a constructor and never reassigned.
   */
  private File truefile;
  
  MSFile(String path) {
    super(DUMMY_FILE);
    truefile = new File(path);
  }
  
  MSFile(String parent, String child) {
    super(DUMMY_FILE);
    truefile = new File(parent, child);
  }
  
  MSFile(File f, String child) {
    super(DUMMY_FILE);
    // The parent must itself be an MSFile, or the cast throws ClassCastException; the child is
    // resolved against the parent's wrapped path, not its inherited '.' path.
    MSFile msf = (MSFile)f;
    truefile = new File(msf.truefile, child);
  }
  
  @Override
  public String getName() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    return truefile.getName();
  }
  
  @Override
  public String getPath() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    return truefile.getPath();
  }
  
  @Override
  public String getAbsolutePath() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    return truefile.getAbsolutePath();
  }
  
  @Override
  public String getCanonicalPath() throws IOException {
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    return truefile.getCanonicalPath();
  }
  
  @Override
  public String getParent() {
   PolicyEngine.assertPermission(PermissionID.FILEIO);        
   return truefile.getParent();
  }
  
  @Override
  public boolean exists() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.exists();
  }
  
  @Override
  public boolean canWrite() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.canWrite();
  }
  
  @Override
  public boolean canRead() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.canRead();
  }
  
  @Override
  public boolean isFile() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.isFile();
  }
  
  @Override
  public boolean isDirectory() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.isDirectory();
  }
  
  @Override
  public boolean isAbsolute() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.isAbsolute();
  }
  
  @Override
  public long lastModified() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.lastModified();
  }
  
  @Override
  public long length() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.length();
  }
  
  @Override
  public boolean mkdir() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.mkdir();
  }
  
  @Override
  public boolean renameTo(File dest) {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    // An MSFile destination is unwrapped so the rename uses its real path; any other File is
    // passed through unchanged.
    return truefile.renameTo((dest instanceof MSFile) ? ((MSFile) dest).truefile : dest);
  }
  
  @Override
  public boolean mkdirs() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.mkdirs();
  }
  
  @Override
  public String[] list() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.list();
  }
  
  @Override
  public String[] list(FilenameFilter filter) {
    PolicyEngine.assertPermission(PermissionID.FILEIO);        
    return truefile.list(filter);
  }
  
  @Override
  public boolean delete() {
    PolicyEngine.assertPermission(PermissionID.FILEIO);    
    return truefile.delete();
  }
  
  @Override
  public int hashCode() {
    // hashCode, equals and toString assert no permission and answer only for the wrapped path.
    return truefile.hashCode();
  }
  
  @Override
  public boolean equals(Object obj) {
    // Only another MSFile can be equal, compared by wrapped path, so a plain File naming the same
    // path gives false.
    if(obj instanceof MSFile) {
      MSFile file = (MSFile)obj;
      return truefile.equals(file.truefile);
    }
    return false;
  }
  
  @Override
  public String toString() {
    return truefile.toString();
  }
  
  /**
   * Package-private so MSSecurityCalls can open streams on the real path.
   */
  File getTrueFile() {
    return truefile;
  }
  
}
