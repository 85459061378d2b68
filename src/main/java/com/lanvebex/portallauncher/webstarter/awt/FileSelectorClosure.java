/*
 * Listens for the user's request to close a window and responds by cancelling the file selector it
 * was built with.
 */
package com.lanvebex.portallauncher.webstarter.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FileSelectorClosure extends WindowAdapter{

	private final FileSelector selector;

	FileSelectorClosure(FileSelector selector) {
		this.selector = selector;
	}

	public void windowClosing(WindowEvent e) {
		selector.cancel();
	}
}
