/*
 * Panel whose preferred size can be pinned with setPreferredSize; while it is unset or null, the
 * layout-computed size is reported instead.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Dimension;
import java.awt.Panel;

class TitlePanel extends Panel
{
	Dimension prefSize;

	public TitlePanel()
	{
	}
			
	public void setPreferredSize(Dimension prefSize)
	{
		this.prefSize = prefSize;
	}
	
	public Dimension getPreferredSize()
	{
		if (prefSize == null)
			return super.getPreferredSize();
		return prefSize;
	}
}
