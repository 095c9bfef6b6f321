package unnamed;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Brands the driver jars of a directory: for each driver jar el&lt;rest&gt;.jar it writes a copy
 * &lt;file prefix&gt;&lt;rest&gt;.jar in which the product's package, subprotocol and message
 * prefixes are the vendor's, and adds META-INF/branding.properties with the values that no prefix
 * shows. Reports go to a message dialog on the frame, or to standard output when there is none.
 */
public class JarPatcher {

    /** What the unbranded product says in its names, URLs and messages. */
    private static final String[] PRODUCT = {"com/ellefen/", "com.ellefen.", "jdbc:ellefen:", "[ellefen]"};

    private static final String BRANDING_ENTRY = "META-INF/branding.properties";

    /** Set when the directory holds no driver file; execute then does nothing. */
    public boolean invalid = false;

    private final Component frame;
    private final String filePrefix;
    private final String[] vendor;
    private final Properties branding = new Properties();
    private final File[] jars;
    private int classCount = 0;
    private volatile int entryCount = 0;
    private volatile String currentFile = "";
    private volatile boolean failed = false;

    public JarPatcher(Component frame, String filePrefix, String pkgPrefix, String subprotocolPrefix,
                      String messagePrefix, String password, String driverDirectory, String brandingKey,
                      boolean connectionIsland, boolean enableKeepAliveSQL, boolean installationUtility,
                      boolean rebranded) {
        this.frame = frame;
        this.filePrefix = filePrefix;
        // For example, pkgPrefix "com.xyz", subprotocol "xyz" and message "XYZ" give "com/xyz/",
        // "com.xyz.", "jdbc:xyz:" and "[XYZ]".
        vendor = new String[] {pkgPrefix.replace('.', '/') + "/", pkgPrefix + ".",
                               "jdbc:" + subprotocolPrefix + ":", "[" + messagePrefix + "]"};
        branding.setProperty("password", password);
        branding.setProperty("brandingKey", brandingKey);
        branding.setProperty("connectionIsland", String.valueOf(connectionIsland));
        branding.setProperty("enableKeepAliveSQL", String.valueOf(enableKeepAliveSQL));
        branding.setProperty("installationUtility", String.valueOf(installationUtility));
        branding.setProperty("rebranded", String.valueOf(rebranded));
        // This is the same selection and sort as DriverDirectory, so the jars that were checked
        // are the ones branded.
        jars = DriverDirectory.driverJars(driverDirectory);
        if (jars.length == 0) {
            report(true, "No driver files were found in " + driverDirectory + ".");
            invalid = true;
        }
        for (File jar : jars) {
            try (ZipFile zip = new ZipFile(jar)) {
                // classCount is the total of .class entries across all jars. entryCount counts
                // toward it while branding. A jar that can't be read sets failed, and brandAll
                // then deletes the first output and stops.
                classCount += (int) zip.stream().filter(e -> e.getName().endsWith(".class")).count();
            } catch (IOException e) {
                report(true, "Unable to read " + jar + ": " + e.getMessage());
                markFailed();
            }
        }
    }

    /**
     * Brands the driver jars, adding the properties of configFile, when it is not null, to
     * branding.properties. With a frame the work runs on a background thread.
     */
    public void execute(String configFile) {
        if (invalid) {
            return;
        }
        if (configFile != null) {
            try (InputStream in = new FileInputStream(configFile)) {
                // The file is loaded after the argument values, so any key it repeats overrides
                // the value given as an argument.
                branding.load(in);
            } catch (IOException e) {
                report(true, "Unable to read the config file " + configFile + ": " + e.getMessage());
                markFailed();
                return;
            }
        }
        if (frame == null) {
            brandAll();
        } else {
            // With a frame, reports go through invokeLater. currentFile and entryCount are
            // volatile so another thread can poll progress.
            new Thread(this::brandAll, "JarPatcher").start();
        }
    }

    private void brandAll() {
        StringBuilder written = new StringBuilder();
        for (File jar : jars) {
            currentFile = jar.getName();
            // The output goes beside the source jar, with "el" swapped for filePrefix: eljdbc.jar
            // with "xy" gives xyjdbc.jar.
            File out = new File(jar.getParentFile(),
                                filePrefix + jar.getName().substring(DriverDirectory.FILE_PREFIX.length()));
            try {
                brand(jar, out);
            } catch (IOException e) {
                report(true, "Unable to brand " + jar + ": " + e.getMessage());
                markFailed();
            }
            // failed may also be set by markFailed from another thread. Only the current output is
            // deleted; jars written before it are kept.
            if (failed) {
                out.delete();
                return;
            }
            written.append(written.length() == 0 ? "" : ", ").append(out);
        }
        report(false, "Branding is complete. Files written: " + written + ".");
    }

    private void brand(File jar, File out) throws IOException {
        try (ZipFile zip = new ZipFile(jar);
             ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            // A failure stops the copy between entries. It never stops partway through an entry.
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements() && !failed; ) {
                ZipEntry entry = entries.nextElement();
                byte[] data = zip.getInputStream(entry).readAllBytes();
                boolean isClass = entry.getName().endsWith(".class");
                String name = entry.getName();
                // Only entry names under the product's package are renamed; META-INF and other
                // paths keep their names.
                if (name.startsWith(PRODUCT[0])) {
                    name = vendor[0] + name.substring(PRODUCT[0].length());
                }
                zos.putNextEntry(new ZipEntry(name));
                // ISO-8859-1 maps each byte to one char and back, so bytes outside the replaced
                // prefixes come out unchanged.
                zos.write(isClass ? brandClass(data) : replace(new String(data, ISO_8859_1)).getBytes(ISO_8859_1));
                zos.closeEntry();
                if (isClass) {
                    entryCount++;
                }
            }
            // A source jar that already holds this entry makes putNextEntry throw a ZipException
            // for the duplicate, and brandAll reports it as a failure for that jar.
            zos.putNextEntry(new ZipEntry(BRANDING_ENTRY));
            branding.store(zos, "Branding");
            zos.closeEntry();
        }
    }

    /**
     * Replaces the product's prefixes in every CONSTANT_Utf8 entry of a class file's constant pool
     * and copies the rest of the class file unchanged.
     */
    private byte[] brandClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length + 256);
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic is 4 bytes and the minor and major versions are 2 bytes each: 8 bytes in all.
        out.write(in.readNBytes(8)); // magic and version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices run from 1 to count - 1.
        for (int index = 1; index < count; index++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1: // Utf8
                    // readUTF and writeUTF use the same length-prefixed modified UTF-8 as
                    // CONSTANT_Utf8. The length may change, which is harmless because the rest of
                    // the class refers to the pool by index, not by offset.
                    out.writeUTF(replace(in.readUTF()));
                    continue;
                case 7: case 8: case 16: case 19: case 20: // Class, String, MethodType, Module, Package
                    size = 2;
                    break;
                case 15: // MethodHandle
                    size = 3;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: // Integer to InvokeDynamic
                    size = 4;
                    break;
                case 5: case 6: // Long and Double take two slots
                    size = 8;
                    // A Long or Double takes up two indices, so the next index is skipped.
                    index++;
                    break;
                default:
                    // An unknown tag has an unknown size, so copying on would misread everything
                    // after it.
                    throw new IOException("unknown constant pool tag " + tag);
            }
            out.write(in.readNBytes(size));
        }
        in.transferTo(out);
        return bytes.toByteArray();
    }

    private String replace(String text) {
        for (int i = 0; i < PRODUCT.length; i++) {
            text = text.replace(PRODUCT[i], vendor[i]);
        }
        return text;
    }

    private void report(boolean error, String message) {
        // The "Error: " and "Message: " prefixes are what the command-line tests look for.
        if (frame == null) {
            System.out.println((error ? "Error: " : "Message: ") + message);
        } else {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(frame, message,
                    error ? "Error" : "Message",
                    error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE));
        }
    }

    public boolean hasFailed() {
        return failed;
    }

    /** Stops the work at the next entry; the unfinished jar is deleted. */
    public void markFailed() {
        failed = true;
    }

    public int getClassCount() {
        return classCount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public String getCurrentFile() {
        return currentFile;
    }
}
