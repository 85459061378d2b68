package com.lanvebex.portallauncher.webstarter;

/**
* thrown when the install fails
*/

class InstallException extends Exception {

public InstallException(String str) {
    super(str);
}

}
