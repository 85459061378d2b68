// Stand-in for the Microsoft VM's com.ms.lang.RegKey (no Windows registry here).
// The registry value <key>\<name> is read from the system property of that name.
package com.ms.lang;

public class RegKey {
  private final String key;

  public RegKey(int hive, String key) {
    this.key = key;
  }

  public String getStringValue(String name) throws RegKeyException {
    String value = System.getProperty(key + "\\" + name);
    if (value == null) {
      throw new RegKeyException("no registry value " + key + "\\" + name);
    }
    return value;
  }
}
