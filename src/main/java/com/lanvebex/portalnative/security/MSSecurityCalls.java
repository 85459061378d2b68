/*
 * Overrides the SecurityCalls operations on URL connections, properties, files, dialogs, processes
 * and sockets so that they assert the matching PolicyEngine permission before doing the same work
 * as the base class. SecurityCalls.getInstance loads this class by name when the VM vendor is
 * detected as Microsoft. Files handed out by newFile are MSFile wrappers, and the stream factories
 * expect such wrappers back so they can reach the real path.
 */
package com.lanvebex.portalnative.security;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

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
import java.util.Properties;

/**
 * getInetAddressByName is not overridden, so name lookups run through the base class without any
 * assertion.
 */
public class MSSecurityCalls extends SecurityCalls
{

  public MSSecurityCalls()
  {
  }

  public InputStream getInputStream(URLConnection urlconnection)
    throws IOException
  {
    // Both FILEIO and NETIO are asserted before reading, whereas connect asserts only NETIO.
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    PolicyEngine.assertPermission(PermissionID.NETIO);
    return urlconnection.getInputStream();
  }

  public OutputStream getOutputStream(URLConnection urlconnection)
    throws IOException
  {
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    PolicyEngine.assertPermission(PermissionID.NETIO);
    return urlconnection.getOutputStream();
  }

  public void connect(URLConnection urlconnection)
    throws IOException
  {
    PolicyEngine.assertPermission(PermissionID.NETIO);
    urlconnection.connect();
  }   
  
   // Properties access   
  public void setSystemProperties(Properties ppties) {
    PolicyEngine.assertPermission(PermissionID.PROPERTY);
    System.setProperties(ppties);
  }
 
  public Properties getSystemProperties() {
    PolicyEngine.assertPermission(PermissionID.PROPERTY);
    return System.getProperties();
  }
 
  public String getSystemProperty(String name) {
    PolicyEngine.assertPermission(PermissionID.PROPERTY);
    return System.getProperty(name);
  }
 
  // File access
  public FileInputStream newFileInputStream(File file) throws IOException 
   {
     // The cast runs before the assertion, so a File not created by newFile throws
     // ClassCastException; the stream is then opened on the unwrapped real file.
     File realfile = ((MSFile) file).getTrueFile();
     PolicyEngine.assertPermission(PermissionID.FILEIO);
     return new FileInputStream(realfile);
   }
 
   public FileOutputStream newFileOutputStream(File file) throws IOException 
   {
     // Same rule as newFileInputStream: the argument must be an MSFile from newFile.
     File realfile = ((MSFile) file).getTrueFile();
     PolicyEngine.assertPermission(PermissionID.FILEIO);
     return new FileOutputStream(realfile);
   }
 
   public File newFile(String name) 
   {
     // No permission is asserted on creation; the checks happen later, when the MSFile is queried
     // or opened.
     return new MSFile(name);
   }
 
   public File newFile(File dir, String name) 
   {
     return new MSFile(dir, name);
   }
 
   public FileDialog newFileDialog(Frame parent, String title, int mode) 
   {
     // A file dialog asserts SYSTEM rather than FILEIO.
     PolicyEngine.assertPermission(PermissionID.SYSTEM);
     return new FileDialog(parent, title, mode);
   }
 
   // Exec access
   public Process exec(String[] cmdarray) throws IOException {
     PolicyEngine.assertPermission(PermissionID.EXEC);
     return Runtime.getRuntime().exec(cmdarray);
   }
 
  // Network access
   public Socket accept(ServerSocket serverSocket) throws IOException {
     PolicyEngine.assertPermission(PermissionID.NETIO);
     return serverSocket.accept();
   }
 
   public ServerSocket newServerSocket(int port) throws IOException {
     PolicyEngine.assertPermission(PermissionID.NETIO);
     return new ServerSocket(port);
   }
   
   public Socket newSocket(InetAddress inetAddress, int port) throws IOException {
     PolicyEngine.assertPermission(PermissionID.NETIO);
     return new Socket(inetAddress, port);
   }
   
  /*
  * Certificate Check
  */
  public boolean verifyCertificate() {
    // Same result as the base class; no permission is asserted.
    return true;
  }

}
