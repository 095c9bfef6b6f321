/*
 * A fixed-size help window that shows HTML help text read from a class-path resource next to this
 * class. If reading fails it shows a short message instead. Each time it is shown it moves to
 * (50,50). The first addNotify enlarges it by the window insets and any menu bar so the content
 * keeps its intended size.
 */
package com.ellefen.jdbc.branding;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.InputStream;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.text.html.HTMLEditorKit;

public class HelpFrame extends JFrame
{
    private final static long serialVersionUID = 1;
    private static String footprint =
  "$Revision$";
    public boolean frameSizeAdjusted = false;
    public JScrollPane JScrollPane1 = new JScrollPane();
    public JEditorPane JEditorPane1 = new JEditorPane();
    public EtchedBorder etchedBorder1 = new EtchedBorder();
    
    // Display HelpFrame
    @Override
    public void setVisible(boolean bShow)
    {
        if (bShow)
        {
            // Showing always resets the position, so a user's earlier move is lost when the window
            // is hidden and shown again.
            setLocation(50,50);
        }
        super.setVisible(bShow);
    }

 public HelpFrame ()
  {
    // Set the Icon.
    setIconImage(Toolkit.getDefaultToolkit().createImage(MainFrame.class.getResource("icon.gif")));
    // Set the window's Title.
    setTitle("Connect for JDBC Branding Tool Help");
    
    getContentPane().setLayout(new BorderLayout(0,0));
    setSize(651,584);
    // This goes through the override above with false, so no relocation happens during
    // construction.
    setVisible(false);
    JScrollPane1.setOpaque(true);
    getContentPane().add("Center", JScrollPane1);
    JScrollPane1.setBounds(0,0,651,559);
    
    JEditorPane1.setEditable(false);
    JEditorPane1.setBorder(etchedBorder1);
    JScrollPane1.getViewport().add(JEditorPane1);
    JEditorPane1.setBounds(0,0,648,556);
   
        try{
            JEditorPane1.setEditorKit(new HTMLEditorKit());
            // The stream is closed by try-with-resources; any failure to find, read or parse the
            // help text is caught below.
            try (InputStream is =  getClass().getResourceAsStream( "brandingtoolhelp.htm")) {
                JEditorPane1.read( is , null);
            }
        }
        catch( Exception e){
            e.printStackTrace();
            JEditorPane1.setText("Unable to load help text");
        }
    
  }
    
    @Override
    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        // The size is read before super.addNotify, while it is still the content size set in the
        // constructor; the insets are known only after the native peer exists.
        super.addNotify();

        // Only the first addNotify adjusts the size, so removing and re-adding the peer does not
        // keep enlarging the window.
        if (frameSizeAdjusted)
           return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets and menu bar
        Insets insets = getInsets();
        JMenuBar menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if (menuBar != null)
        {
            menuBarHeight = menuBar.getPreferredSize().height;
        }
        // E.g. 651x584 with insets of 8 on the left, right and bottom, 31 on top and no menu bar
        // gives 667x623.
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
   }
}
