/*
 * Swing window that collects branding settings for a JDBC driver install and runs a JarPatcher
 * over that directory while a ProgressMonitor shows how far it has got. The constructor lays out
 * the form through jbInit and then listens to all seven text fields' documents, so the Brand
 * button is enabled only while six required fields are non-empty. A Brand click checks the
 * directory with DriverDirectory, builds a JarPatcher from the field values, starts it and starts
 * a Swing timer. TimerListener then polls the shared patcher and monitor fields until the user
 * cancels or the patcher reports failure. Quitting ends the JVM, either through the Quit button
 * after confirmation or at once by closing the window.
 */
package com.ellefen.jdbc.branding;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import unnamed.DriverDirectory;
import unnamed.JarPatcher;
import unnamed.LimitedDocument;

/**
 * The frame is its own DocumentListener, so edits in every registered field funnel into
 * handleBrandButtonActivation.
 */
public class MainFrame extends JFrame implements DocumentListener {

    private static final long serialVersionUID = -376501844645417365L;

    private static String footprint = "$Revision$";
    private static final int ONE_SECOND = 1000;
    /**
     * These character limits are handed to the LimitedDocument behind each limited text field at
     * the bottom of the class.
     */
    private static final int MAX_FILE_PREFIX_CHARACTERS = 2;
    private static final int MAX_MESSAGE_PREFIX_CHARACTERS = 32;
    private static final int MAX_PACKAGE_PREFIX_CHARACTERS = 64;
    private static final int MAX_PASSWORD_CHARACTERS = 128;
    private static final int MAX_SUBPROTOCOL_PREFIX = 32;
    private static final int MAX_BRANDING_KEY_CHARACTERS = 11;

    /**
     * One chooser instance is reused across clicks, so it reopens in whatever directory was last
     * browsed.
     */
    private final JFileChooser fc = new JFileChooser();
    /**
     * Static, so all MainFrame instances share one help window; it stays null until showHelp first
     * runs.
     */
    private static HelpFrame hf = null;
    /**
     * Fires TimerListener every 100 ms once a Brand click starts it; the same Timer object serves
     * every branding run.
     */
    private final Timer timer = new Timer(100, new TimerListener());
    /**
     * Both this and brander are replaced on each Brand click that gets past the checks and are
     * read by TimerListener; they stay null before that.
     */
    private ProgressMonitor progressMonitor;
    private JarPatcher brander;

    //Construct the frame
    public MainFrame() {
        // Needed so processWindowEvent receives window events even though no WindowListener is
        // registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Any exception from layout or listener setup is printed and swallowed, so the frame can
        // still be shown partly built.
        try {
            jbInit();
            this.setResizable(false);
            // brandingKeyField is also listened to, but its text does not change the result of
            // handleBrandButtonActivation.
            filePrefixField.getDocument().addDocumentListener(this);
            packagePrefixField.getDocument().addDocumentListener(this);
            subprotocolPrefixField.getDocument().addDocumentListener(this);
            passwordField.getDocument().addDocumentListener(this);
            driverDirField.getDocument().addDocumentListener(this);
            messagePrefixField.getDocument().addDocumentListener(this);
            brandingKeyField.getDocument().addDocumentListener(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception  {
        // The icon is loaded from icon.gif next to this class on the classpath. contentPane and
        // the struts are assigned here, so they stay null until jbInit runs, unlike the fields
        // initialised where they are declared.
        this.setIconImage(Toolkit.getDefaultToolkit().createImage(MainFrame.class.getResource("icon.gif")));
        contentPane = (JPanel)this.getContentPane();
        passwordStrut = Box.createHorizontalStrut(8);
        driverDirStrut = Box.createHorizontalStrut(8);
        filePrefixStrut = Box.createHorizontalStrut(8);
        messageprefixStrut = Box.createHorizontalStrut(8);
        subprotocolPrefixStrut = Box.createHorizontalStrut(8);
        packagePrefixStrut = Box.createHorizontalStrut(8);
        brandingkeyStrut = Box.createHorizontalStrut(8);

        contentPane.setLayout(borderLayout1);
        // The constructor's setResizable(false) keeps the window at this fixed 360 x 384 size.
        this.setSize(new Dimension(360, 384));
        this.setTitle("Acme Connect JDBC Branding Tool");
        mainPanel.setLayout(boxLayout21);
        passwordLabel.setMaximumSize(new Dimension(90, 17));
        passwordLabel.setPreferredSize(new Dimension(150, 17));
        passwordLabel.setToolTipText("");
        passwordLabel.setText("Vendor Password:");
        passwordField.setPreferredSize(new Dimension(120, 21));
        driverDirLabel.setMaximumSize(new Dimension(90, 17));
        driverDirLabel.setPreferredSize(new Dimension(150, 17));
        driverDirLabel.setText("Driver Directory:");
        driverDirField.setPreferredSize(new Dimension(120, 21));
        driverDirButton.setMinimumSize(new Dimension(30, 21));
        driverDirButton.setPreferredSize(new Dimension(30, 21));
        driverDirButton.setText("...");
        driverDirButton.addActionListener(new MainFrame_driverDirButton_actionAdapter(this));
        // Starts disabled; only handleBrandButtonActivation turns it on, once all six required
        // fields hold text.
        brandButton.setEnabled(false);
        brandButton.setAlignmentX(CENTER_ALIGNMENT);
        brandButton.setMinimumSize(new Dimension(67, 27));
        brandButton.setPreferredSize(new Dimension(67, 27));
        brandButton.setText("Brand");
        brandButton.addActionListener(new MainFrame_brandButton_actionAdapter(this));
        quitButton.setAlignmentX(CENTER_ALIGNMENT);
        quitButton.setMaximumSize(new Dimension(67, 27));
        quitButton.setMinimumSize(new Dimension(67, 27));
        quitButton.setPreferredSize(new Dimension(67, 27));
        quitButton.setText("Quit");
        quitButton.addActionListener(new MainFrame_quitButton_actionAdapter(this));
        helpButton.setAlignmentX(CENTER_ALIGNMENT);
        helpButton.setMaximumSize(new Dimension(67, 27));
        helpButton.setMinimumSize(new Dimension(67, 27));
        helpButton.setPreferredSize(new Dimension(67, 27));
        helpButton.setText("Help");
        helpButton.addActionListener(new MainFrame_helpButton_actionAdapter(this));
        passwordPanel.setLayout(flowLayout2);
        driverDirPanel.setLayout(flowLayout3);
        buttonPanel.setLayout(flowLayout4);
        flowLayout2.setAlignment(FlowLayout.LEFT);
        flowLayout3.setAlignment(FlowLayout.LEFT);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        filePrefixLabel.setMaximumSize(new Dimension(90, 17));
        filePrefixLabel.setPreferredSize(new Dimension(150, 17));
        filePrefixLabel.setText("Vendor File Prefix:");
        filePrefixField.setPreferredSize(new Dimension(120, 21));
        flowLayout1.setAlignment(FlowLayout.LEFT);
        filePrefixPanel.setLayout(flowLayout1);
        filePrefixPanel.setMinimumSize(new Dimension(150, 35));
        filePrefixPanel.setPreferredSize(new Dimension(150, 35));
        passwordPanel.setMinimumSize(new Dimension(150, 35));
        passwordPanel.setPreferredSize(new Dimension(150, 35));
        driverDirPanel.setMinimumSize(new Dimension(150, 35));
        driverDirPanel.setPreferredSize(new Dimension(150, 35));
        buttonPanel.setMinimumSize(new Dimension(150, 35));
        buttonPanel.setPreferredSize(new Dimension(150, 35));
        flowLayout6.setAlignment(FlowLayout.LEFT);
        messagePrefixPanel.setLayout(flowLayout6);
        messagePrefixPanel.setMinimumSize(new Dimension(150, 35));
        messagePrefixPanel.setPreferredSize(new Dimension(150, 35));
        messagePrefixLabel.setMinimumSize(new Dimension(150, 17));
        messagePrefixLabel.setPreferredSize(new Dimension(150, 17));
        messagePrefixLabel.setText("Vendor Message Prefix:");
        messagePrefixField.setPreferredSize(new Dimension(120, 21));
        flowLayout7.setAlignment(FlowLayout.LEFT);
        subprotocolPrefixPanel.setLayout(flowLayout7);
        subprotocolPrefixPanel.setMinimumSize(new Dimension(150, 35));
        subprotocolPrefixPanel.setPreferredSize(new Dimension(150, 35));
        subprotocolPrefixLabel.setMinimumSize(new Dimension(150, 17));
        subprotocolPrefixLabel.setPreferredSize(new Dimension(150, 17));
        subprotocolPrefixLabel.setText("Vendor Subprotocol Prefix:");
        subprotocolPrefixField.setPreferredSize(new Dimension(120, 21));
        flowLayout8.setAlignment(FlowLayout.LEFT);
        brandingKeyPanel.setLayout(flowLayout8);
        brandingKeyPanel.setMinimumSize(new Dimension(150, 35));
        brandingKeyPanel.setPreferredSize(new Dimension(150, 35));
        brandingKeyLabel.setMinimumSize(new Dimension(150, 17));
        brandingKeyLabel.setPreferredSize(new Dimension(150, 17));
        brandingKeyLabel.setText("Branding Key:");
        brandingKeyField.setPreferredSize(new Dimension(120, 21));
        packagePrefixLabel.setMaximumSize(new Dimension(90, 17));
        packagePrefixLabel.setPreferredSize(new Dimension(150, 17));
        packagePrefixLabel.setText("Vendor Package Prefix:");
        flowLayout5.setAlignment(FlowLayout.LEFT);
        packagePrefixField.setPreferredSize(new Dimension(120, 21));
        packagePrefixField.setSelectionEnd(0);
        packagePrefixField.setSelectionStart(0);
        packagePrefixPanel.setLayout(flowLayout5);
        packagePrefixPanel.setMinimumSize(new Dimension(150, 35));
        packagePrefixPanel.setPreferredSize(new Dimension(150, 35));
        // The Y_AXIS BoxLayout stacks rows top to bottom in the order they are added: file prefix,
        // package, subprotocol, message, password, driver directory, branding key, then the
        // buttons. Each field row is a strut, a label and a field.
        contentPane.add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(filePrefixPanel, null);
        filePrefixPanel.add(filePrefixStrut, null);
        filePrefixPanel.add(filePrefixLabel, null);
        filePrefixPanel.add(filePrefixField, null);
        mainPanel.add(packagePrefixPanel, null);
        packagePrefixPanel.add(packagePrefixStrut, null);
        packagePrefixPanel.add(packagePrefixLabel, null);
        packagePrefixPanel.add(packagePrefixField, null);
        mainPanel.add(subprotocolPrefixPanel, null);
        subprotocolPrefixPanel.add(subprotocolPrefixStrut, null);
        subprotocolPrefixPanel.add(subprotocolPrefixLabel, null);
        subprotocolPrefixPanel.add(subprotocolPrefixField, null);
        mainPanel.add(messagePrefixPanel, null);
        messagePrefixPanel.add(messageprefixStrut, null);
        messagePrefixPanel.add(messagePrefixLabel, null);
        messagePrefixPanel.add(messagePrefixField, null);
        mainPanel.add(passwordPanel, null);
        passwordPanel.add(passwordStrut, null);
        passwordPanel.add(passwordLabel, null);
        passwordPanel.add(passwordField, null);
        mainPanel.add(driverDirPanel, null);
        driverDirPanel.add(driverDirStrut, null);
        driverDirPanel.add(driverDirLabel, null);
        driverDirPanel.add(driverDirField, null);
        driverDirPanel.add(driverDirButton, null);
        mainPanel.add(brandingKeyPanel, null);
        brandingKeyPanel.add(brandingkeyStrut, null);
        brandingKeyPanel.add(brandingKeyLabel, null);
        brandingKeyPanel.add(brandingKeyField, null);
        mainPanel.add(buttonPanel, null);
        buttonPanel.add(brandButton, null);
        buttonPanel.add(quitButton, null);
        buttonPanel.add(helpButton, null);
    }

    //Overridden so we can exit when window is closed
    public void processWindowEvent(WindowEvent e) {
        // super runs first so normal window handling still happens; closing the window then exits
        // at once, skipping the confirmation that the Quit button asks for.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
        }
    }

    public final void brandButton_actionPerformed(ActionEvent e) {
        // exists() is also true for a plain file, so only a missing path is stopped here; a file
        // path is passed on to DriverDirectory.
        File f = new File(driverDirField.getText());
        if (!f.exists()) {
            JOptionPane.showMessageDialog(null, "The specified directory " + f + " does not exist.", "Directory", JOptionPane.INFORMATION_MESSAGE); //NOI18N
        }
        else {
            //Only available eval drivers could be branded
            DriverDirectory dc = new DriverDirectory(driverDirField.getText());
            // Branding goes ahead only when the directory holds an unlicensed driver that
            // DriverDirectory also reports as the current version. Otherwise one of the two error
            // dialogs below explains which check failed.
            if (!dc.isLicensed() && dc.hasCurrentVersion()) {
                // The patcher gets the seven field texts plus four false flags. If it reports
                // failure right after construction, nothing more happens and neither the monitor
                // nor the timer starts.
                brander = new JarPatcher(this, filePrefixField.getText(), packagePrefixField.getText(), subprotocolPrefixField.getText(), messagePrefixField.getText(), passwordField.getText(), driverDirField.getText(), brandingKeyField.getText(), false, false, false, false);
                if (!brander.hasFailed()) {
                    // The monitor's range runs from 0 to the patcher's class count, and it decides
                    // within 10 ms whether to show its dialog.
                    progressMonitor = new
                                      ProgressMonitor(this,
                                                      "Branding...",
                                                      "", 0, brander.getClassCount());
                    progressMonitor.setProgress(0);
                    progressMonitor.setMillisToDecideToPopup(10);
                    // When the patcher's invalid flag is set, execute is skipped, but the timer
                    // below still starts and polls the patcher.
                    if (!brander.invalid) {
                        brander.execute(null);
                    }
                    timer.start();
                }
            } else {
                // This check runs first, so a directory that is both licensed and not current gets
                // the version message, not the licensing one.
                if (!dc.hasCurrentVersion()) {
                    JOptionPane.showMessageDialog(null,
                                                          "The specified directory does not contain current available " +
                                                          "version of the product. Please change the path to point to " +
                                                          "JDBC current version EVAL install.", "ERROR",
                                                          JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(null,
                                                          "The specified directory contains a licensed product. " +
                                                          "Only EVAL drivers are allowed to be branded. " +
                                                          "Please change the path to point to an EVAL install.", "ERROR",
                                                          JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    public final void helpButton_actionPerformed(ActionEvent e) {
        try {
            // Any exception while opening help is dropped, so a failed help window does not
            // disturb the form.
            showHelp();
        } catch (Exception ex) {}
    }

    public void showHelp() {
        // Created on the first request; later requests only make the same window visible again.
        if (hf == null) {
            hf = new HelpFrame();
        }
        hf.setVisible(true);
    }

    public final void driverDirButton_actionPerformed(ActionEvent e) {
        // The mode is reset before every dialog, so the chooser accepts directories only.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                // getCanonicalPath resolves relative paths and .. segments; on IOException the
                // field keeps its old text. Setting the text fires the document listener, which
                // may enable Brand.
                driverDirField.setText(fc.getSelectedFile().getCanonicalPath());
            } catch (java.io.IOException ioEx) {}
        }
    }

    public final void quitButton_actionPerformed(ActionEvent e) {
        if (quitConfirmed()) {
            System.exit(0);
        }
    }

    private final boolean quitConfirmed() {
        Object[] options = {"Yes", "No"}; //NOI18N

        int answer = JOptionPane.showOptionDialog(this,
                                                  "Do you really want to Quit?", "Quit Confirmation",
                                                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  options,
                                                  options[0]);
        // Index 0 is "Yes". "No" returns 1 and closing the dialog returns
        // JOptionPane.CLOSED_OPTION (-1), and both keep the program running.
        if (answer == 0) {
            return true;
        }
        return false;
    }

    //implement event listeners
    public void insertUpdate(DocumentEvent e) {
        // Typing and deleting arrive through insertUpdate and removeUpdate, while changedUpdate
        // covers attribute changes; all three recompute the Brand button state.
        handleBrandButtonActivation();
    }

    public void removeUpdate(DocumentEvent e) {
        handleBrandButtonActivation();
    }

    public void changedUpdate(DocumentEvent e) {
        handleBrandButtonActivation();
    }

    private final void handleBrandButtonActivation() {
        // Only an exactly empty text disables Brand, so a field holding just a space counts as
        // filled. The branding key is not checked, so Brand can be enabled while it is empty.
        if (filePrefixField.getText().equals("") || 
            packagePrefixField.getText().equals("") || 
            subprotocolPrefixField.getText().equals("") || 
            messagePrefixField.getText().equals("") || 
            passwordField.getText().equals("") || 
            driverDirField.getText().equals("")) {
            brandButton.setEnabled(false);
        } else {
            brandButton.setEnabled(true);
        }
    }

    //controls the progress monitor
    class TimerListener implements ActionListener {

        public TimerListener() {
            //nothing to do
        }

        public void actionPerformed(ActionEvent evt) {
            // On cancel, markFailed is called only if the patcher has not already failed, so it
            // runs at most once per stop. The timer then stops, and polling ends until the next
            // Brand click.
            if (progressMonitor.isCanceled() || brander.hasFailed()) {
                progressMonitor.close();
                if (!brander.hasFailed()) {
                    brander.markFailed();
                }
                timer.stop();
            } else {
                // Otherwise the note shows the patcher's current file and the bar tracks its entry
                // count against the class-count maximum; for example, 50 entries out of 200
                // classes fills a quarter of the bar.
                progressMonitor.setNote(brander.getCurrentFile());
                progressMonitor.setProgress(brander.getEntryCount());
            }
        }

    }

    //the following components are accessed in some event handlers
    public javax.swing.JPanel contentPane;
    public java.awt.BorderLayout borderLayout1 = new BorderLayout();
    public javax.swing.JPanel mainPanel = new JPanel();
    public javax.swing.JPanel passwordPanel = new JPanel();
    public javax.swing.JLabel passwordLabel = new JLabel();
    /**
     * Each limited field is built on a LimitedDocument given its MAX_ constant; driverDirField
     * uses the default document.
     */
    public javax.swing.JTextField passwordField = new JTextField(new LimitedDocument(MAX_PASSWORD_CHARACTERS), null, 0);
    public javax.swing.JPanel driverDirPanel = new JPanel();
    public javax.swing.JLabel driverDirLabel = new JLabel();
    public javax.swing.JTextField driverDirField = new JTextField();
    public javax.swing.JButton driverDirButton = new JButton();
    public javax.swing.JPanel buttonPanel = new JPanel();
    public javax.swing.JButton brandButton = new JButton();
    public javax.swing.JButton quitButton = new JButton();
    public javax.swing.JButton helpButton = new JButton();
    public java.awt.FlowLayout flowLayout2 = new FlowLayout();
    public java.awt.FlowLayout flowLayout3 = new FlowLayout();
    public java.awt.FlowLayout flowLayout4 = new FlowLayout();
    /**
     * This must stay below mainPanel's declaration, because a field initializer cannot refer to a
     * later field by its simple name and this layout is bound to that panel.
     */
    public javax.swing.BoxLayout boxLayout21 = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
    public java.awt.Component passwordStrut;
    public java.awt.Component driverDirStrut;
    public javax.swing.JLabel filePrefixLabel = new JLabel();
    public java.awt.Component filePrefixStrut;
    public javax.swing.JTextField filePrefixField = new JTextField(new LimitedDocument(MAX_FILE_PREFIX_CHARACTERS), null, 0);
    public java.awt.FlowLayout flowLayout1 = new FlowLayout();
    public javax.swing.JPanel filePrefixPanel = new JPanel();
    public java.awt.Component messageprefixStrut;
    public java.awt.FlowLayout flowLayout6 = new FlowLayout();
    public javax.swing.JPanel messagePrefixPanel = new JPanel();
    public javax.swing.JLabel messagePrefixLabel = new JLabel();
    public javax.swing.JTextField messagePrefixField = new JTextField(new LimitedDocument(MAX_MESSAGE_PREFIX_CHARACTERS), null, 0);
    public javax.swing.JLabel packagePrefixLabel = new JLabel();
    public java.awt.Component packagePrefixStrut;
    public java.awt.FlowLayout flowLayout5 = new FlowLayout();
    public javax.swing.JTextField packagePrefixField = new JTextField(new LimitedDocument(MAX_PACKAGE_PREFIX_CHARACTERS), null, 0);
    public javax.swing.JPanel packagePrefixPanel = new JPanel();
    public java.awt.Component subprotocolPrefixStrut;
    public java.awt.FlowLayout flowLayout7 = new FlowLayout();
    public javax.swing.JPanel subprotocolPrefixPanel = new JPanel();
    public javax.swing.JLabel subprotocolPrefixLabel = new JLabel();
    public javax.swing.JTextField subprotocolPrefixField = new JTextField(new LimitedDocument(MAX_SUBPROTOCOL_PREFIX), null, 0);
    public java.awt.Component brandingkeyStrut;
    public java.awt.FlowLayout flowLayout8 = new FlowLayout();
    public javax.swing.JPanel brandingKeyPanel = new JPanel();
    public javax.swing.JLabel brandingKeyLabel = new JLabel();
    public javax.swing.JTextField brandingKeyField = new JTextField(new LimitedDocument(MAX_BRANDING_KEY_CHARACTERS), null, 0);

}
