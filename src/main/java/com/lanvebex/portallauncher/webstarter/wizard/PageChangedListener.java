/*
 * Callback a page uses to approve or block Next and Back moves.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

public interface PageChangedListener
{
	public void pageChanged(PageChangedEvent event);
}
