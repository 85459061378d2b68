/*
 * Callback that receives the wizard's FINISH or CANCEL outcome.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

public interface WizardExitListener
{
	public void wizardExited(WizardExitEvent event);
}
