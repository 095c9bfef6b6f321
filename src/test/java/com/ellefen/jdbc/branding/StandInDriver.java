/*
 * Builds driver directories from the stubs/driver sources: it compiles Driver.java with the system
 * compiler, then packs the class and messages.properties into eljdbc.jar. The jar's manifest
 * carries the Edition and Implementation-Version values that DriverDirectory checks. Stub paths
 * are relative to the working directory. load and branding read a branded jar back for the tests.
 */
package com.ellefen.jdbc.branding;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

/** Makes driver directories from the stand-in of stubs/driver, as the README's commands do. */
final class StandInDriver {

    private static final String SOURCE = "stubs/driver/com/ellefen/jdbc/";

    private StandInDriver() {
    }

    /** A new directory below parent holding eljdbc.jar with the given manifest values. */
    static File directory(File parent, String edition, String version) throws IOException {
        // Each call gets a fresh directory below parent, so a test can build several installs
        // under one temporary root.
        Path dir = Files.createTempDirectory(parent.toPath(), "driver");
        Path classes = Files.createTempDirectory(parent.toPath(), "classes");
        // A result of 0 means the compile succeeded; null streams leave its output on the standard
        // streams.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.toString(), SOURCE + "Driver.java"));
        Manifest manifest;
        try (InputStream in = new FileInputStream("stubs/driver/MANIFEST.MF")) {
            manifest = new Manifest(in);
        }
        // These values replace any that the stub manifest already gives.
        manifest.getMainAttributes().putValue("Edition", edition);
        manifest.getMainAttributes().putValue("Implementation-Version", version);
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve("eljdbc.jar").toFile()), manifest)) {
            // Entries sit under com/ellefen/, which branding renames to the vendor package.
            jar.putNextEntry(new ZipEntry("com/ellefen/jdbc/Driver.class"));
            jar.write(Files.readAllBytes(classes.resolve("com/ellefen/jdbc/Driver.class")));
            jar.putNextEntry(new ZipEntry("com/ellefen/jdbc/messages.properties"));
            jar.write(Files.readAllBytes(Path.of(SOURCE + "messages.properties")));
        }
        return dir.toFile();
    }

    /** A class loader of the branded jar alone. */
    static URLClassLoader load(File jar) throws IOException {
        // With a null parent, classes come from this jar and the platform only, never from the
        // test class path.
        return new URLClassLoader(new URL[] {jar.toURI().toURL()}, null);
    }

    /** The META-INF/branding.properties of a branded jar. */
    static Properties branding(URLClassLoader loader) throws IOException {
        Properties properties = new Properties();
        // findResource searches only this loader's jar.
        try (InputStream in = loader.findResource("META-INF/branding.properties").openStream()) {
            properties.load(in);
        }
        return properties;
    }
}
