package com.lanvebex.portallauncher.webstarter;

/**
* thrown when no JVM is found
*/

class JVMNotFoundException extends Exception {

/**
 * Checked exception, so callers must catch or declare it.
 */
public JVMNotFoundException(String str) {
    super(str);
}

}
