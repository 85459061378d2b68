/*
 * Hides the given popup window when the user asks to close it; setVisible(false) does not dispose
 * of it.
 */
package com.lanvebex.portallauncher.webstarter.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PopupWindowClosure extends WindowAdapter{

	private final PopupWindow window;

	PopupWindowClosure(PopupWindow window) {
		this.window = window;
	}

	public void windowClosing(WindowEvent e) {
		window.setVisible(false);
	}

}
