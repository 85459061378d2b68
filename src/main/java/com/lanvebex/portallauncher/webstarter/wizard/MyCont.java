/*
 * Gives a plain, directly instantiable lightweight AWT container for grouping editor widgets.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Container;

class MyCont extends Container
{
	public MyCont() 
	{
		super();
	}
}
