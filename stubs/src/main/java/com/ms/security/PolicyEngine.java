// Stand-in for the Microsoft VM's com.ms.security.PolicyEngine (that VM's classes are not to be had).
// Nothing here runs under that VM's security manager, so every asserted permission is granted.
package com.ms.security;

public class PolicyEngine {
  public static void assertPermission(PermissionID permission) {
  }
}
