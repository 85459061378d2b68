package com.lanvebex.portallauncher.webstarter.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

public class PopupWindow extends Dialog implements ActionListener {
  String clickedButton;

  public PopupWindow(Frame f, String title, boolean isModal, String message,
      String[] buttons) {
    super(f, title, isModal);
    setLayout(new BorderLayout());
    Container msg = new Panel();
    StringTokenizer st = new StringTokenizer(message, "\n");
    msg.setLayout(new GridLayout(st.countTokens(), 1));
    while (st.hasMoreTokens())
      msg.add(new Label(st.nextToken()));
    add(msg, BorderLayout.CENTER);
    Container but = new Panel();
    but.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    for (int i = 0; i < buttons.length; i++) {
      Button button = new Button(buttons[i]);
      but.add(button);
      button.addActionListener(this);
    }
    add(but, BorderLayout.SOUTH);
    validate();
    pack();
    addWindowListener(new PopupWindowClosure(this));
  }

  public void actionPerformed(ActionEvent ae) {
    clickedButton = ae.getActionCommand();
    setVisible(false);
  }

  public String getClickedButton() {
    return clickedButton;
  }

}
