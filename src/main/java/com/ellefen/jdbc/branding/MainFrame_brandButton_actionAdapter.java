/*
 * Forwards Brand button clicks to the MainFrame given at construction by calling its
 * brandButton_actionPerformed with the same event.
 */
package com.ellefen.jdbc.branding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MainFrame_brandButton_actionAdapter implements ActionListener {

    public MainFrame adaptee;

    public MainFrame_brandButton_actionAdapter(MainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.brandButton_actionPerformed(e);
    }

}
