/*
 * Runs BrandingTool.main in this JVM with standard output captured, then checks the printed
 * Message and Error lines and the files left in a driver directory built by StandInDriver. A
 * branded jar is opened in its own class loader to check its renamed class, its URL prefix, its
 * messages and its branding.properties. Each test builds fresh directories, so no test depends on
 * another's output.
 */
package com.ellefen.jdbc.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.JarPatcher;

/** BrandingTool's command line, run as main runs it, on driver directories made from stubs/. */
public class CommandLineTest {

    private static final String USAGE = "Usage: java -jar BrandingTool.jar";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String run(List<String> args) {
        // The real stream is restored in finally so that a main that throws does not leave later
        // tests printing into a discarded buffer; the checks rely on main finishing its printing
        // before it returns.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            BrandingTool.main(args.toArray(new String[0]));
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** The options that brand dir, followed by more; a later option overrides an earlier one. */
    private static List<String> options(File dir, String... more) {
        // Order matters: "-p" and "secret" sit at indexes 8 and 9, which the license key test
        // removes. An ArrayList is needed because callers remove from the list.
        List<String> args = new ArrayList<>(Arrays.asList(
                "-fp", "xy", "-pp", "com.xyz", "-sp", "xyz", "-mp", "XYZ", "-p", "secret", "-d", dir.getPath()));
        args.addAll(Arrays.asList(more));
        return args;
    }

    private static void assertPrinted(String printed, String... lines) {
        for (String line : lines) {
            // The whole printed text is the failure message, so a failing check shows what main
            // actually printed.
            assertTrue(printed, printed.contains(line));
        }
    }

    @Test
    public void brandsTheStandInDriver() throws Exception {
        File dir = StandInDriver.directory(tmp.getRoot(), "EVAL", "4.2");
        // Branding keeps the rest of the name and swaps the prefix, so eljdbc.jar with file prefix
        // xy gives xyjdbc.jar; the unbranded jar stays beside it.
        File branded = new File(dir, "xyjdbc.jar");
        String printed = run(options(dir, "-ib", "0", "-enableKeepAliveSQL", "-install"));
        assertPrinted(printed, "Message: Branding is complete. Files written: " + branded + ".");
        assertTrue(new File(dir, "eljdbc.jar").exists());
        try (URLClassLoader loader = StandInDriver.load(branded)) {
            Class<?> driver = loader.loadClass("com.xyz.jdbc.Driver");
            // load names its class in a string constant, which branding rewrites to
            // com.xyz.jdbc.Driver, so the object comes back as the branded class itself.
            Object loaded = driver.getMethod("load").invoke(null);
            assertSame(driver, loaded.getClass());
            assertEquals("jdbc:xyz:", driver.getField("URL_PREFIX").get(null));
            Method connect = driver.getMethod("connect", String.class);
            // The resource bundle's path and its bracketed prefix are both rebranded, so the
            // noServer message now starts with [XYZ].
            assertEquals("[XYZ] No server answered at the URL.", connect.invoke(loaded, "jdbc:xyz:db"));
            // Only constants and resource text are rewritten; a URL passed in at run time keeps
            // jdbc:ellefen:, so it is refused while the message prefix is still the vendor's.
            assertEquals("[XYZ] Not a URL of this driver: jdbc:ellefen:db", connect.invoke(loaded, "jdbc:ellefen:db"));
            Properties branding = StandInDriver.branding(loader);
            assertEquals("secret", branding.getProperty("password"));
            // No -bk is given, yet the stored key is expected to be test, and the loop expects all
            // four flags to be true.
            assertEquals("test", branding.getProperty("brandingKey"));
            for (String flag : new String[] {"connectionIsland", "enableKeepAliveSQL", "installationUtility", "rebranded"}) {
                assertEquals(flag, "true", branding.getProperty(flag));
            }
        }
    }

    @Test
    public void takesTheConfigFileOnlyWithTheRestKey() throws Exception {
        File dir = StandInDriver.directory(tmp.getRoot(), "EVAL", "4.2");
        File branded = new File(dir, "xyjdbc.jar");
        File config = tmp.newFile("rest.properties");
        Files.writeString(config.toPath(), "restUrl=https://localhost:8443/api\n");

        // A config file given with any key other than UseRESTConfig only prints the usage, with no
        // Error line and no jar written.
        String printed = run(options(dir, "-bk", "other", "-cf", config.getPath()));
        assertPrinted(printed, USAGE);
        assertFalse(printed, printed.contains("Error:"));
        assertFalse(branded.exists());

        // With the right key, an unreadable config file stops JarPatcher.execute before any jar is
        // opened.
        printed = run(options(dir, "-bk", "UseRESTConfig", "-cf", new File(dir, "missing.properties").getPath()));
        assertPrinted(printed, "Error: Unable to read the config file");
        assertFalse(branded.exists());

        run(options(dir, "-bk", "UseRESTConfig", "-cf", config.getPath()));
        try (URLClassLoader loader = StandInDriver.load(branded)) {
            Properties branding = StandInDriver.branding(loader);
            assertEquals("https://localhost:8443/api", branding.getProperty("restUrl"));
            // With the UseRESTConfig key the stored password is expected to be open, not the
            // secret given by -p.
            assertEquals("open", branding.getProperty("password"));
            assertEquals("UseRESTConfig", branding.getProperty("brandingKey"));
        }
    }

    @Test
    public void reportsEachBadArgumentWithTheUsageAndBrandsNothing() throws Exception {
        File dir = StandInDriver.directory(tmp.getRoot(), "EVAL", "4.2");
        // With only -ib, each required option is reported on its own line before the usage.
        assertPrinted(run(Arrays.asList("-ib", "1")), "Error: File Prefix not specified.",
                "Error: Message Prefix not specified.", "Error: Package Prefix not specified.",
                "Error: Subprotocol Prefix not specified.", "Error: Password not specified.",
                "Error: Driver Directory not specified.", USAGE);
        assertPrinted(run(options(dir, "-zz")), "Error: Invalid argument specified, -zz.", USAGE);
        assertPrinted(run(options(dir, "-fp")), "Error: Missing argument value for -fp.", USAGE);
        // A later -fp overrides xy, and a three-character prefix is refused.
        assertPrinted(run(options(dir, "-fp", "abc")), "Error: File prefix cannot exceed 2 characters.", USAGE);
        File missing = new File(dir, "missing");
        assertPrinted(run(options(dir, "-d", missing.getPath())),
                "Error: Driver Directory " + missing + " does not exist.", USAGE);
        List<String> withKey = options(dir, "-lk", "12345678");
        // This drops "-p secret", leaving a license key that is expected to be refused.
        withKey.subList(8, 10).clear(); // no -p
        assertPrinted(run(withKey), "Error: License Key is incorrect.", USAGE);
        assertFalse(new File(dir, "xyjdbc.jar").exists());
    }

    @Test
    public void refusesLicensedOldAndEmptyInstallsUnlessOpen() throws Exception {
        File licensed = StandInDriver.directory(tmp.getRoot(), "FULL", "4.2");
        // An Edition other than EVAL counts as licensed.
        assertPrinted(run(options(licensed)), "Error: The specified directory contains a licensed product.");
        assertFalse(new File(licensed, "xyjdbc.jar").exists());
        // A 4.1 install and a folder with no driver jar both lack the current version 4.2.
        for (File notCurrent : new File[] {StandInDriver.directory(tmp.getRoot(), "EVAL", "4.1"), tmp.newFolder()}) {
            assertPrinted(run(options(notCurrent)),
                    "Error: The specified directory does not contain current available version");
            assertFalse(new File(notCurrent, "xyjdbc.jar").exists());
        }
        // With -open the licensed install is branded anyway.
        run(options(licensed, "-open"));
        assertTrue(new File(licensed, "xyjdbc.jar").exists());
    }

    @Test
    public void anUnreadableJarOrACancelBrandsNothing() throws Exception {
        File dir = StandInDriver.directory(tmp.getRoot(), "EVAL", "4.2");
        File broken = new File(dir, "elbroken.jar");
        // elbroken.jar starts with el and ends in .jar, so it counts as a driver jar; it cannot be
        // read and sorts before eljdbc.jar, so the run fails before eljdbc.jar is branded.
        Files.writeString(broken.toPath(), "not a jar");
        assertPrinted(run(options(dir)), "Error: Unable to read " + broken);
        assertFalse(new File(dir, "xyjdbc.jar").exists());
        // Removing it leaves one good jar, so the next check shows the cancel on its own.
        broken.delete();

        JarPatcher patcher = new JarPatcher(null, "xy", "com.xyz", "xyz", "XYZ", "secret", dir.getPath(),
                                            "test", false, false, false, false);
        // With failed set first, brand copies no entry, and brandAll then deletes the jar it
        // started.
        patcher.markFailed();
        patcher.execute(null);
        assertFalse(new File(dir, "xyjdbc.jar").exists());
    }
}
