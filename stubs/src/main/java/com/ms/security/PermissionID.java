// Stand-in for the Microsoft VM's com.ms.security.PermissionID (that VM's classes are not to be had):
// the permissions that portalnative asserts before a file, network, property, exec or registry access.
package com.ms.security;

public class PermissionID {
  public static final PermissionID FILEIO = new PermissionID();
  public static final PermissionID NETIO = new PermissionID();
  public static final PermissionID PROPERTY = new PermissionID();
  public static final PermissionID SYSTEM = new PermissionID();
  public static final PermissionID EXEC = new PermissionID();
  public static final PermissionID REGISTRY = new PermissionID();
}
