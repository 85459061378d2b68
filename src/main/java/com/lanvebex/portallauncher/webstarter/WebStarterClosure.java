package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;

/** 
 * thread that shows the install message and runs the auto start
 */
class WebStarterClosure extends Thread {
  private final WebStarter starter;

  WebStarterClosure(WebStarter starter) {
    this.starter = starter;
  }

  /**
   * Runs on this thread after start(), not on the caller's thread.
   */
  public void run() {
    // Printed first so the message shows before the auto start begins.
    Services.printMessage(Language.getInstance().getMessage("preparing_install"));
    starter.goAutoStart();
  }
}
