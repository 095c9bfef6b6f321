/*
 * Opens the window that BrandingTool.main shows when it has no arguments, then fills and clicks
 * its fields and buttons on the event dispatch thread. All tests share this one static frame, so
 * fill resets every field it uses. Branding runs on a background thread, and its result arrives as
 * a dialog, so that test polls the open windows until the dialog appears.
 */
package com.ellefen.jdbc.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URLClassLoader;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window as BrandingTool.main opens it with no arguments; run under xvfb-run. */
public class MainFrameTest {

    private static MainFrame frame;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void openTheWindow() throws Exception {
        // Frame.getFrames also returns hidden frames, so only a showing MainFrame is taken.
        BrandingTool.main(new String[0]);
        for (Frame shown : Frame.getFrames()) {
            if (shown instanceof MainFrame && shown.isShowing()) {
                frame = (MainFrame) shown;
            }
        }
        assertNotNull(frame);
    }

    private interface Step {
        void run() throws Exception;
    }

    /**
     * Swing components are touched only on the event dispatch thread. invokeAndWait blocks until
     * the step ends and hands back a failing step, assertion errors included, as an
     * InvocationTargetException in the test thread.
     */
    private static void onEdt(Step step) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Same order as the values in fill.
     */
    private static JTextField[] required() {
        return new JTextField[] {frame.filePrefixField, frame.packagePrefixField, frame.subprotocolPrefixField,
                                 frame.messagePrefixField, frame.passwordField, frame.driverDirField};
    }

    private static void fill(String driverDirectory) throws Exception {
        onEdt(() -> {
            String[] values = {"xy", "com.xyz", "xyz", "XYZ", "secret", driverDirectory};
            for (int i = 0; i < values.length; i++) {
                required()[i].setText(values[i]);
            }
            // Cleared because an earlier test on the shared frame may have set it.
            frame.brandingKeyField.setText("");
        });
    }

    @Test
    public void brandIsEnabledOnlyWhenTheRequiredFieldsAreFilledAndFieldsKeepTheirLimit() throws Exception {
        fill(tmp.getRoot().getPath());
        onEdt(() -> {
            assertTrue(frame.brandButton.isEnabled());
            for (JTextField field : required()) {
                String text = field.getText();
                field.setText("");
                assertFalse(frame.brandButton.isEnabled());
                field.setText(text);
            }
            assertTrue(frame.brandButton.isEnabled());
            // The file prefix field keeps at most two characters, so inserting a third leaves xy.
            frame.filePrefixField.getDocument().insertString(2, "z", null);
            assertEquals("xy", frame.filePrefixField.getText());
            // The branding key field is expected to refuse this value and stay empty.
            frame.brandingKeyField.setText("UseRESTConfig");
            assertEquals("", frame.brandingKeyField.getText());
        });
    }

    @Test
    public void helpShowsItsPage() throws Exception {
        onEdt(frame.helpButton::doClick);
        onEdt(() -> {
            HelpFrame help = null;
            for (Frame shown : Frame.getFrames()) {
                if (shown instanceof HelpFrame && shown.isShowing()) {
                    help = (HelpFrame) shown;
                }
            }
            assertNotNull(help);
            String text = help.JEditorPane1.getDocument().getText(0, help.JEditorPane1.getDocument().getLength());
            assertTrue(text, text.contains("Vendor Package Prefix"));
            assertFalse(text.contains("Unable to load help text"));
            // Hidden so that a later lookup does not pick up a stale help window.
            help.setVisible(false);
        });
    }

    @Test
    public void brandWritesTheBrandedJar() throws Exception {
        File dir = StandInDriver.directory(tmp.getRoot(), "EVAL", "4.2");
        fill(dir.getPath());
        onEdt(frame.brandButton::doClick);
        JDialog done = null;
        // Polls up to 100 times, 100 ms apart, for about ten seconds. Only a report with the title
        // Message matches; an Error dialog never does, so a failed run ends here with done still
        // null.
        for (int wait = 0; done == null && wait < 100; wait++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && "Message".equals(((JDialog) window).getTitle())) {
                    done = (JDialog) window;
                }
            }
        }
        assertNotNull(done);
        // showMessageDialog puts its JOptionPane first in the dialog's content pane.
        JOptionPane pane = (JOptionPane) done.getContentPane().getComponent(0);
        File branded = new File(dir, "xyjdbc.jar");
        assertEquals("Branding is complete. Files written: " + branded + ".", pane.getMessage());
        onEdt(done::dispose);
        try (URLClassLoader loader = StandInDriver.load(branded)) {
            assertEquals("jdbc:xyz:", loader.loadClass("com.xyz.jdbc.Driver").getField("URL_PREFIX").get(null));
            assertEquals("secret", StandInDriver.branding(loader).getProperty("password"));
        }
    }
}
