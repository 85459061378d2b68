/*
 * Lays a message out as one Label per space-separated word in a gapless, left-aligned FlowLayout,
 * so the words wrap to the panel's width.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

class ResizableText extends Panel
{
	public ResizableText(String message)
	{
		super();
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		StringTokenizer st = new StringTokenizer(message, " ");
		while (st.hasMoreTokens())
			add(new Label(st.nextToken()));
		validate();
	}
}
