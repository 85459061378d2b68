package com.lanvebex.catweb.base.net.url;

import com.lanvebex.portallauncher.webstarter.awt.PopupWindow;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

/**
 * Modal Yes/No question, in a frame of its own.
 */
class ChoiceDialog {

	static final String YES = "Yes";
	static final String NO = "No";

	/**
	 * @return true if the user answers Yes
	 */
	static boolean getChoice(String title, String message) {
		Frame frame = new Frame(title);
		PopupWindow popup = new PopupWindow(frame, title, true, message, new String[] { YES, NO });
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = popup.getSize();
		popup.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
		popup.show();
		frame.dispose();
		return YES.equals(popup.getClickedButton());
	}
}
