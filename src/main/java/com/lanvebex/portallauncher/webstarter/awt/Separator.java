package com.lanvebex.portallauncher.webstarter.awt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Trait de separation horizontal ou vertical.
 */
public class Separator extends Panel {
    /**
     * Orientation verticale
     */
    public static final int VERTICAL = 0;

    /**
     * Orientation horizontale
     */
    public static final int HORIZONTAL = 1;

    /**
     * Orientation: vertical ou horizontale
     */
    protected int orientation;

    /**
     * Epaisseur
     */
    protected int epaisseur = 2;

    /**
     * Ecart entre la bordure et le trait
     */
    protected int gap = 1;

    private Color color;

    /**
     * Constructor
     */
    protected Separator() {
    }

    /**
     * Constructor en fixant l'orientation
     * @param o Orientation (HORIZONTAL ou VERTICAL)
     */
    public Separator(int o) {
        this();
        // The value is not checked.
        orientation = o;
    }

    /**
     * Fixe l'orientation horizontale
     */
    public void setHorizontal() {
        orientation = HORIZONTAL;
    }

    /**
     * Fixe l'orientation verticale
     */
    public void setVertical() {
        orientation = VERTICAL;
    }

    /**
     * Positionne le separateur par rapport a son parent
     */
    public void doLayout() {
        super.doLayout();
        Insets ins = getParent().getInsets();

        // Any value other than VERTICAL is laid out as horizontal.
        if (orientation == VERTICAL) {
            setBounds(
                    (getLocation().x) + gap,
                    ins.top + 1,
                    epaisseur,
                    (getParent().getSize().height) - ins.top - ins.bottom - gap);
        } else {
            setBounds(
                    (ins.left + 1),
                    ((getLocation().y) + gap),
                    (getParent().getSize().width) - ins.left - ins.right - gap,
                    (epaisseur));
        }
        repaint();
    }

    /**
     * Redefinit la methode
     * @param g Graphics
     */
    public void paint(Graphics g) {
        // Shades come from the current background at each paint.
        color = this.getBackground();
        Color clrDark = color.darker();
        Color clrBright = color.brighter();

        // A value other than VERTICAL or HORIZONTAL paints nothing, though doLayout sizes it as
        // horizontal.
        if (orientation == VERTICAL) {
            int h = this.getSize().height;

            g.setColor(clrDark);
            g.fillRect(0, 0, epaisseur, h);

            g.setColor(clrBright);
            // The bright last column and row over the dark fill give the two-tone edge.
            g.drawLine(epaisseur - 1, 0, epaisseur - 1, h - 1);
            g.drawLine(0, h - 1, epaisseur - 1, h - 1);

        } else if (orientation == HORIZONTAL) {

            int w = this.getSize().width;

            g.setColor(clrDark);
            g.fillRect(0, 0, w, epaisseur);

            g.setColor(clrBright);
            g.drawLine(0, epaisseur - 1, w - 1, epaisseur - 1);
            g.drawLine(w - 1, 0, w - 1, epaisseur - 1);
        }
    }
}
