/*
 * Stand-in for the driver class of the driver's evaluation install (see stubs/README.md). It
 * connects to nothing: it holds only the names, the URL and the messages that branding changes.
 */
package com.ellefen.jdbc;

import java.util.ResourceBundle;

public class Driver {

    public static final String URL_PREFIX = "jdbc:ellefen:";

    /** Loads the driver by its class name, as a JDBC application does. */
    public static Driver load() throws ReflectiveOperationException {
        return (Driver) Class.forName("com.ellefen.jdbc.Driver").getDeclaredConstructor().newInstance();
    }

    public boolean acceptsURL(String url) {
        return url.startsWith(URL_PREFIX);
    }

    /** The message that the driver gives for a URL: no server answers a stand-in. */
    public String connect(String url) {
        if (!acceptsURL(url)) {
            return "[ellefen] Not a URL of this driver: " + url;
        }
        return ResourceBundle.getBundle("com.ellefen.jdbc.messages").getString("noServer");
    }
}
