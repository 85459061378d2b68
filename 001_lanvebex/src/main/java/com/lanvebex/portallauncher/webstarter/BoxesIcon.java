package com.lanvebex.portallauncher.webstarter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Container for an icon made of colored rectangles
 */
@SuppressWarnings("serial")
class BoxesIcon extends Container {

   Vector listRect = new Vector() ; // (int[rect]+Color)*
   Dimension prefSize = new Dimension(0,0);
   public BoxesIcon() {
      super();
   }
   public void addRect(int x1,int y1,int x2,int y2,Color color) {
      int[] rect = {x1,y1,x2-x1,y2-y1};
      listRect.addElement(rect);
      listRect.addElement(color);
      if (prefSize.width<x2) prefSize.width = x2 ;
      if (prefSize.height<y2) prefSize.height = y2 ;
   }
   public void paint(Graphics g) {
      for (int i=0;i<listRect.size();i+=2) {
         int[] r = (int[])listRect.elementAt(i);
         g.setColor((Color)listRect.elementAt(i+1));
         g.fillRect(r[0],r[1],r[2],r[3]);
      }
   }
   public Dimension getPreferredSize() {
      return prefSize ;
   }
}
