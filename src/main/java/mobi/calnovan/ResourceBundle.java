/*
 * Loads key=value lines from classpath resources into one static table: on the first lookup it
 * reads message.properties, then system.properties, then the message file for the locale named by
 * the "locale" key. A later load overwrites keys already present, so locale messages replace the
 * default ones. Lookups give a ???key??? marker for absent keys and can fill {0}, {1}
 * placeholders.
 */
package mobi.calnovan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A replacement of the java.util.ResourceBundle for
 * cell phone apps
 */

public class ResourceBundle {
    private static Hashtable hash = new Hashtable();
    private static boolean systemPropertiesLoaded = false;
    private static String locale = null;

    private static void load(String resourceName) throws IOException {
        // The leading "/" makes the name absolute from the classpath root.
        InputStream is = hash.getClass().getResourceAsStream("/" + resourceName);
        if (is == null) {
            throw new IOException(resourceName);
        }
        StringBuffer sb = new StringBuffer();
        Vector v = new Vector();
        try {
            int b = is.read();
            while (b != -1) {
                // Each byte becomes one char, so multi-byte characters are not decoded as a unit.
                char c = (char) b;
                if (c == '\n') {
                    v.addElement(sb.toString());
                    sb = new StringBuffer();
                }
                else {
                    sb.append(c);
                }
                b = is.read();
            }
        } finally {
            is.close();
        }
        // last line may not end with a newline
        if (sb.length() > 0) {
            v.addElement(sb.toString());
        }
        parseVector(v);
    }

    public static void create() throws IOException {
        if (!systemPropertiesLoaded) {
            load("message.properties");
            load("system.properties");
            // The flag is set before loadLocale, so the get("locale") call inside it does not
            // reach create again.
            systemPropertiesLoaded = true;
            loadLocale(get("locale"));
        }
    }

    static void parseString(String str) {
        // Splits at the first '=' only, so "a = b=c" gives key "a" and value "b=c". Lines without
        // '=' are skipped, and trim also drops any trailing '\r'.
        int i = str.indexOf('=');
        if (i == -1) {
            return;
        }
        String key = str.substring(0, i);
        String value = str.substring(i + 1, str.length());
        hash.put(key.trim(), value.trim());
    }

    static void parseVector(Vector v) {
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            String str = (String) e.nextElement();
            parseString(str);
        }
    }

    public static void loadLocale(String newLocale) {
        newLocale = newLocale.trim();
        // Asking again for the current locale skips the reload.
        if (locale != null && newLocale.equals(locale)) {
            return;
        }
        String resourceName = "message";
        // For example, "fr" loads message_fr.properties.
        if (!newLocale.equals("en")) { // en is default messages nothing added to resourceName
            resourceName = resourceName + '_' + newLocale;
        }
        try {
            load(resourceName + ".properties");
            // The locale is recorded only after a successful load. On failure, message.properties
            // is read again and any error is dropped.
            locale = newLocale;
        } catch (IOException e) {
            try {
                load("message.properties");
            } catch (IOException e1) {
            }
        }
    }

    public static String get(String key) {
        String value = getNull(key);
        if (value == null) {
            // For example, get("x") with no "x" key returns "???x???".
            return "???" + key + "???";
        }
        else {
            return value;
        }
    }

    public static String get(String key, String replacement) {
        return get(key, new String[]{replacement});
    }

    public static String get(String key, String[] replacements) {
        String value = getNull(key);
        if (value == null) {
            return "???" + key + "???";
        }
        else {
            for (int i = 0; i < replacements.length; i++) {
                // With value "Saved {0} items" and replacements {"3"}, this gives "Saved 3 items".
                value = replace(value, "{" + i + "}", replacements[i]);
            }
            return value;
        }
    }

    public static String getNull(String key) {
        try {
            // A failed first load makes every lookup return null, so get returns the marker.
            create(); // loads the properties on first use
        }
        catch (Exception e) {
            return null;
        }

        return (String) hash.get(key);
    }

    /*
     * Replaces every occurrence of whatToRemove in s.
     */

    private static String replace(String s, String whatToRemove, String whatToReplaceWith) {
        StringBuffer result = new StringBuffer();
        int i = s.indexOf(whatToRemove);
        while (i != -1) {
            result.append(s.substring(0, i)).append(whatToReplaceWith);
            // Cutting s after each match means inserted text is never searched again.
            s = s.substring(i + whatToRemove.length());
            i = s.indexOf(whatToRemove);
        }
        result.append(s);
        return result.toString();
    }
}
