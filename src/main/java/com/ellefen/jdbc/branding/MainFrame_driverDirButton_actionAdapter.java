/*
 * Forwards clicks on the driver directory "..." button to the given MainFrame's
 * driverDirButton_actionPerformed, passing the event through unchanged.
 */
package com.ellefen.jdbc.branding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MainFrame_driverDirButton_actionAdapter implements ActionListener {

    public MainFrame adaptee;

    public MainFrame_driverDirButton_actionAdapter(MainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.driverDirButton_actionPerformed(e);
    }

}
