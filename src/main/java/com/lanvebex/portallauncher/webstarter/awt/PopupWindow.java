package com.lanvebex.portallauncher.webstarter.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/**
 * Popup windows.
 * User select a button amongst a set of buttons and select a button
 * The selected Button is given by <code>getClickedButton</code> method
 */
public class PopupWindow extends Dialog implements ActionListener {

    // Selected Button
    String clickedButton
    ;

    /**
     * Constructor.
     * @param parent Parent frame
     * @param title Dialog title
     * @param modal modal dialog
     * @param message Message displayed
     * @param buttonsLabel Buttons label list
     */
    public PopupWindow(Frame parent, String title, boolean modal, String message, String[] buttonsLabel
    ) {
        // When modal is true, a caller's show() blocks until actionPerformed hides the dialog.
        super(parent, title, modal);

        setLayout(new BorderLayout());

        // Displays message
        Panel messagePanel = new Panel();
        // The tokenizer merges consecutive newlines, so blank lines in the message are dropped and
        // get no Label row.
        StringTokenizer st = new StringTokenizer(message, "\n");
        // There is one grid row per non-empty line. A message with no text gives 0 rows, which
        // GridLayout treats as "any number", not as an error.
        messagePanel.setLayout(new GridLayout(st.countTokens(), 1));

        while (st.hasMoreTokens()) {
            messagePanel.add(new Label(st.nextToken()));
        }

        add(messagePanel, "Center");

        // Displays buttons
        Panel panelBouton = new Panel();
        panelBouton.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

        for (int i = 0; i < buttonsLabel.length; i++) {
            Button but = new Button(buttonsLabel[i]);
            panelBouton.add(but);
            // All buttons share this listener. Buttons are told apart only by their label, so
            // duplicate labels cannot be distinguished.
            but.addActionListener(this);
        }

        add(panelBouton, "South");

        validate();
        // pack fixes the size here, so callers can read getSize() to centre the dialog before
        // showing it.
        pack();

        // Hides the dialog box when "close" button
        addWindowListener(new PopupWindowClosure(this));

    }

    /**
     * Saves the selected button and close the dialog.
     * @param ae Event
     */
    public void
            actionPerformed(ActionEvent ae) {
        // The action command defaults to the button label. Callers compare this value with the
        // labels they passed in.
        clickedButton = ae.getActionCommand();
        setVisible(false);
    }

    /**
     * Returns the selected button
     * @return Selected Button
     */
    public String getClickedButton() {
        // This stays null until a button is pressed.
        return clickedButton;
    }
}
