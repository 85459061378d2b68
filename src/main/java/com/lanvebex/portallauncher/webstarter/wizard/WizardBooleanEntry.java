/*
 * Yes/no entry that holds a boolean, shows it as "Yes" or "No", and builds a two-choice editor.
 * When the entry is editable, the selected choice writes back into the value.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class WizardBooleanEntry extends WizardEntry implements ItemListener
{
	/**
	 * Stays false when the three-argument constructor is used.
	 */
	private boolean value;
	private Checkbox yesCB;
	private Checkbox noCB;
	
	public WizardBooleanEntry(Object code, String name, String question) {
		super(code, name, question);
	}

	public WizardBooleanEntry(Object code, String name, String question, boolean value) {
		super(code, name, question);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}
	
	public void setValue(boolean value) {
		this.value = value;
	}
	
	public String getDisplayableValue() {
		if (value) return "Yes";
		return "No";
	}
	
	/**
	 * Each call creates new components and replaces yesCB and noCB, which itemStateChanged
	 * compares against.
	 */
	public Component getEditor() {
		Container p = new MyCont();
		p.setLayout(new GridLayout(2, 1));
		// Grouping makes the two checkboxes mutually exclusive radio buttons, with one selected to
		// match the current value.
		CheckboxGroup cbg = new CheckboxGroup();
		yesCB = new Checkbox("Yes", cbg, getValue());
		noCB = new Checkbox("No", cbg, ! getValue());
		p.add(yesCB);
		p.add(noCB);
		
		if (isEditable()) {
			yesCB.addItemListener(this);
			noCB.addItemListener(this);
		}
		else {
			yesCB.setEnabled(false);
			noCB.setEnabled(false);
		}
			
		return p;
	}
	
	public void itemStateChanged(ItemEvent  e) {
		// Selecting "Yes" sets true; an event from any other box sets false.
		setValue((e.getSource() == yesCB));
	}
}
