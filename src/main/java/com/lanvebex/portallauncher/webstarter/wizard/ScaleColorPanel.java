/*
 * Paints a vertical gradient from topColor to middleColor and then to bottomColor behind its
 * children. The split point is coefStart times the height. The gradient is built once as a narrow
 * strip image, kept until the height changes, and tiled across the width. A preferred size set
 * through setPreferredSize overrides the layout-computed one.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

class ScaleColorPanel extends Container
{
	Color topColor;
	Color middleColor;
	Color bottomColor;
	float coefStart;
	
	/**
	 * Height the cached backImage was built for; 0 forces a rebuild on the first paint.
	 */
	int backHeight = 0;
	
	Image backImage;
	Dimension prefSize;
	
	/**
	 * Width in pixels of the cached strip; paint repeats it horizontally, so only the height
	 * affects the gradient.
	 */
	int imgWidth = 10;

	public ScaleColorPanel()
	{
		this(WizardRenderer.bottomColorScale, WizardRenderer.middleColorScale, WizardRenderer.topColorScale, (float).66);
	}
	
	public ScaleColorPanel(Color topColor, Color middleColor, Color bottomColor, float coefStart)
	{
		this.topColor = topColor;
		this.middleColor = middleColor;
		this.bottomColor = bottomColor;
		this.coefStart = coefStart;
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
	
	public void paint (Graphics g)
	{
		Dimension m_size = getSize();

		int height = m_size.height;
		int width = m_size.width;

		// Row where the first blend ends and the second begins; for a height of 100 and 0.66, step
		// is 66.
		int step = (int)(height * coefStart);
		// The strip is rebuilt only when there is none yet or the component's height has changed;
		// width changes reuse it.
		if (backImage == null || backHeight != height)
		{ // Create new image
			int[] pixels = new int[imgWidth * height];
			for(int i = 0; i < step; i++)
			{
				int r;
				int grn;
				int b;

				// Linear blend weighted by distance from each end; at row 33 of a 66-row segment
				// each color gets 33/66, about half, with each term truncated separately.
				r = ((topColor.getRed() * (step - i)) / step + (middleColor.getRed() * i) / step);
				grn = ((topColor.getGreen() * (step - i)) / step + (middleColor.getGreen() * i) / step);
				b = ((topColor.getBlue() * (step - i)) / step + (middleColor.getBlue() * i) / step);
				for (int x = 0; x < imgWidth; x++)
					pixels[i * imgWidth + x] = ((255 << 24) | (r << 16) | (grn << 8) | b);
			}
			for (int i = step; i < height; i++)
			{
				int r;
				int grn;
				int b;

				// Same blend over the remaining rows, from middleColor at row step toward
				// bottomColor at the last row.
				r = ((middleColor.getRed() * (height - i)) / (height - step) + (bottomColor.getRed() * (i - step)) / (height - step));
				grn = ((middleColor.getGreen() * (height - i)) / (height - step) + (bottomColor.getGreen() * (i - step)) / (height - step));
				b = ((middleColor.getBlue() * (height - i)) / (height - step) + (bottomColor.getBlue() * (i - step)) / (height - step));
				for (int x = 0; x < imgWidth; x++)
					pixels[i * imgWidth + x] = ((255 << 24) | (r << 16) | (grn << 8) | b);
			}
			backImage = createImage(new MemoryImageSource(imgWidth, height, pixels, 0, imgWidth));
			backHeight = height;
			System.gc();
		}
		// Tiles the strip left to right; the last tile can extend past the right edge and is
		// clipped there.
		for (int x = 0; x < width; x += imgWidth)
			g.drawImage(backImage, x, 0, this);
		// Children are painted after the gradient so they appear on top of it.
		super.paint(g);
	}
}
