/*
 * Base for one question on an interior page. It holds an id, a name, the question text and two
 * flags: editable, default true, and summarizable, default false. Subclasses supply the display
 * text for the value and an AWT editor component.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Component;

public abstract class WizardEntry
{
	private Object id;
	private String name;
	private String question;
	private boolean editable = true;
	private boolean summarizable = false;

	
	public WizardEntry(Object id, String name, String question) {
		this.id = id;
		this.name = name;
		this.question = question;
	}
	
	public abstract String getDisplayableValue();
	
	public Object getID() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public String getQuestion() {
		return question;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}
	
	public void setSummarizable(boolean summarizable) {
		this.summarizable = summarizable;
	}

	public boolean isSummarizable() {
		return summarizable;
	}

	/**
	 * WizardBooleanEntry shows the expected pattern: it builds a new editor per call and disables
	 * it when the entry is not editable.
	 */
	public abstract Component getEditor();	
}
