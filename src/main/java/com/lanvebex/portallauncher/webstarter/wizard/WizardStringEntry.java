package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Component;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// A dedicated wizard entry for short string data
//

public class WizardStringEntry extends WizardEntry implements ActionListener {
	private String text;
	private TextField text_field;

	public WizardStringEntry(Object readyOwner, String readyName, String readyQuestion) {
		super(readyOwner, readyName, readyQuestion);
	}

	public WizardStringEntry(Object readyOwner, String readyName, String readyQuestion, String readyText) {
		this(readyOwner, readyName, readyQuestion);
		text = readyText;
	}

	/**
	 * Once an editor exists, its live text wins over the stored text, so typed text counts even
	 * without pressing Enter.
	 */
	public String getValue() {
		if (text_field != null)
			return text_field.getText();
		return text;
	}

	public void setValue(String readyValue) {
		text = readyValue;
	}

	public String getDisplayableValue() {
		String value = getValue();
		if (value == null)
			return "";
		return value;
	}

	public Component getEditor() {
		// keep what was typed in the former editor
		text = getValue();
		text_field = new TextField(20);
		text_field.setText(text);
		// A non-editable entry gets a read-only field with no listener.
		if (isEditable())
			text_field.addActionListener(this);
		else
			text_field.setEditable(false);
		return text_field;
	}

	// --- When the text field fires its action, store its text as the WizardEntry's value
	public void actionPerformed(ActionEvent event) {
		TextComponent text_component = (TextComponent) (event.getSource());
		setValue(text_component.getText());
	}
}
