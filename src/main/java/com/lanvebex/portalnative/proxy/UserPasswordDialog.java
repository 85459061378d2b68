/*
 * Builds a modal AWT dialog that shows a message, a user-name field and a masked password field,
 * with OK and Cancel buttons. The constructor only lays it out and packs it. The caller then makes
 * it visible, which blocks until a button or the window close hides it, and afterwards reads
 * getReply, getUser and getPassword.
 */
package com.lanvebex.portalnative.proxy;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * Modal dialog that asks for a user name and a password.
 * <br><b>getReply()</b> is 0 after OK, 1 after Cancel or when the window is closed.
 *
 */
public class UserPasswordDialog extends Dialog implements ActionListener {

	private TextField userField;
	private TextField passwordField;
	private Button okButton;
	/**
	 * Starts as Cancel, so closing the window, which only hides the dialog, still reports 1.
	 */
	private int reply = 1;

	public UserPasswordDialog(Frame parent, String title, String message,
			String defaultUser, String defaultPassword) {
		super(parent, title, true);
		setLayout(new BorderLayout());

		// the message, a label a line
		Panel messagePanel = new Panel();
		// Consecutive newlines count as one separator, so "A\n\nB" gives two rows, A and B.
		StringTokenizer st = new StringTokenizer(message, "\n");
		messagePanel.setLayout(new GridLayout(st.countTokens(), 1));
		while (st.hasMoreTokens()) {
			messagePanel.add(new Label(st.nextToken()));
		}
		add(messagePanel, "North");

		Panel fieldsPanel = new Panel();
		fieldsPanel.setLayout(new GridLayout(2, 2));
		// A null default becomes an empty field.
		userField = new TextField(defaultUser == null ? "" : defaultUser, 20);
		passwordField = new TextField(defaultPassword == null ? "" : defaultPassword, 20);
		passwordField.setEchoChar('*');
		fieldsPanel.add(new Label("User name:"));
		fieldsPanel.add(userField);
		fieldsPanel.add(new Label("Password:"));
		fieldsPanel.add(passwordField);
		add(fieldsPanel, "Center");

		Panel buttonsPanel = new Panel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		okButton = new Button("OK");
		Button cancelButton = new Button("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		add(buttonsPanel, "South");

		// closing the window cancels
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				setVisible(false);
			}
		});
		pack();
	}

	public void actionPerformed(ActionEvent ae) {
		// Only the OK button gives 0. Any other source, here Cancel, gives 1.
		reply = (ae.getSource() == okButton) ? 0 : 1;
		// Hiding the modal dialog returns control to the caller that showed it.
		setVisible(false);
	}

	public int getReply() {
		return reply;
	}

	public String getUser() {
		return userField.getText();
	}

	public String getPassword() {
		return passwordField.getText();
	}
}
