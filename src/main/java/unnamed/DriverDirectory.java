package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A directory that may hold an install of the driver. Its driver files are the .jar files directly
 * in it whose names start with the product's file prefix; their manifests tell whether the install
 * is licensed or an evaluation, and which version it is.
 */
public class DriverDirectory {

    /** The unbranded product's file prefix, which branding replaces with the vendor's. */
    public static final String FILE_PREFIX = "el";

    /** The version of the product that this tool brands. */
    public static final String CURRENT_VERSION = "4.2";

    private boolean licensed = false;
    private boolean currentVersion = false;

    /**
     * Reads the manifests of the directory's driver jars. A jar that can't be read is passed over,
     * and a directory with no driver jar is neither licensed nor current.
     */
    public DriverDirectory(String directory) {
        for (File jar : driverJars(directory)) {
            try (JarFile jarFile = new JarFile(jar)) {
                Manifest manifest = jarFile.getManifest();
                Attributes attributes = manifest == null ? new Attributes() : manifest.getMainAttributes();
                // The flags only ever turn true, so one non-EVAL jar marks the whole directory
                // licensed, whatever the other jars say.
                if (!"EVAL".equals(attributes.getValue("Edition"))) {
                    licensed = true;
                }
                if (CURRENT_VERSION.equals(attributes.getValue("Implementation-Version"))) {
                    currentVersion = true;
                }
            } catch (IOException e) {
                // Not a driver jar that can be checked.
            }
        }
    }

    /** The driver jars of a directory, sorted by name; none when it is not a directory. */
    static File[] driverJars(String directory) {
        // listFiles gives null when the path is not a directory or cannot be read, and the check
        // below turns that into no jars.
        File[] jars = new File(directory).listFiles(f -> f.isFile()
                && f.getName().startsWith(FILE_PREFIX) && f.getName().endsWith(".jar"));
        if (jars == null) {
            return new File[0];
        }
        // Sorting fixes the order in which jars are checked and branded, so the order does not
        // depend on the file system.
        Arrays.sort(jars);
        return jars;
    }

    /** True when a driver jar's manifest does not say that it is an evaluation edition. */
    public boolean isLicensed() {
        return licensed;
    }

    /** True when a driver jar's manifest gives the current version. */
    public boolean hasCurrentVersion() {
        return currentVersion;
    }
}
