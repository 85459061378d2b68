// Stand-in for the Microsoft VM's com.ms.lang.RegKeyException: a registry value that can't be read.
package com.ms.lang;

public class RegKeyException extends Exception {
  public RegKeyException(String message) {
    super(message);
  }
}
