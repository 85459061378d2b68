/*
 * Tells how the wizard ended, FINISH or CANCEL, with the wizard as the event source.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.util.EventObject;

public class WizardExitEvent extends EventObject
{
	private int type;
	public static final int FINISH = 0;
	public static final int CANCEL = 1;
	
	public WizardExitEvent(Wizard w, int code)
	{
		super(w);
		type = code;
	}
	
	public int getType()
	{
		return type;
	}
}
