/*
 * A read-only entry that holds a string given at construction or through setValue. getEditor shows
 * it in a new non-editable 8-row TextArea on each call, and getDisplayableValue turns a missing
 * text into an empty string for summaries.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Component;
import java.awt.TextArea;

//
// ..A wizard entry for a block of read-only text
//

public class WizardStaticTextEntry extends WizardEntry 
{
	private String text;

	public WizardStaticTextEntry(Object readyOwner, String readyName, String readyQuestion) {
		super(readyOwner, readyName, readyQuestion);
	}

	public WizardStaticTextEntry(Object readyOwner, String readyName, String readyQuestion, String readyText) {
		super(readyOwner, readyName, readyQuestion);
		text = readyText;
	}

	public String getValue() {
		return text;
	}

	public void setValue(String readyValue) {
		text = readyValue;
	}

	public String getDisplayableValue() {
		if (text == null)
			return "";
		return text;
	}

	public Component getEditor() {
		TextArea ta = new TextArea(getValue());
		ta.setRows(8);
		ta.setEditable(false);
		return ta;
	}
}
