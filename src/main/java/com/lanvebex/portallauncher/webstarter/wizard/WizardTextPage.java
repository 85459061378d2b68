package com.lanvebex.portallauncher.webstarter.wizard;

//
// ..A page that shows a text, and a note at its lower-right corner
//

public class WizardTextPage extends WizardPage {
	private String text;
	private String backPageNote;

	public WizardTextPage(String title)
	{
		super(title);
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setBackPageNote(String backPageNote)
	{
		this.backPageNote = backPageNote;
	}

	public String getBackPageNote()
	{
		return backPageNote;
	}
}
