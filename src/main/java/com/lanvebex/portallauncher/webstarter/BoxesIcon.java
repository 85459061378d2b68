/*
 * Container that paints a list of filled coloured rectangles and reports, as preferred size, the
 * smallest box from the origin that holds them all.
 */
package com.lanvebex.portallauncher.webstarter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

class BoxesIcon extends Container {
  /**
   * Holds pairs in order, an int array of x, y, width, height and then its Color; paint walks it
   * two at a time, so each pair must stay together.
   */
  Vector listRect = new Vector();
  Dimension prefSize = new Dimension(0,0);

  public BoxesIcon() {
  }

  public void addRect(int left, int top, int right, int bottom,
                      Color color) {
    // Corners become width and height: (10,20,30,50) gives width 20 and height 30.
    int[] rect = { left, top, right-left, bottom-top };
    listRect.addElement(rect);
    listRect.addElement(color);
    // Preferred size only grows: the same rectangle raises width to at least 30 and height to at
    // least 50.
    if (prefSize.width < right) {
      prefSize.width = right;
    }
    if (prefSize.height < bottom) {
      prefSize.height = bottom;
    }    
  }

  public void paint(Graphics g) {
    for (int i=0 ; i<listRect.size() ; i+=2) {
      int [] rect = (int [])listRect.elementAt(i);
      Color color = (Color)listRect.elementAt(i+1);
      g.setColor(color);
      g.fillRect(rect[0], rect[1], rect[2], rect[3]);
    }
  }

  public Dimension getPreferredSize() {
    return prefSize;
  }
}
