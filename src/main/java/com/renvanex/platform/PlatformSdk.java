/*
 * Loads ymnsdk.properties from the class path on the first getPropertie call and answers that and
 * every later lookup from the same Properties object; the method is synchronized so concurrent
 * first calls load it once.
 */
package com.renvanex.platform;

import com.renvanex.ymnsdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The plug-ins' properties, read once from ymnsdk.properties on the class path.
 */
public final class PlatformSdk {
    private static Properties properties;

    private PlatformSdk() {
    }

    public static synchronized String getPropertie(String key) {
        // After an IOException, properties is already set, so the file is not read again and
        // lookups give null.
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = PlatformSdk.class.getResourceAsStream("/ymnsdk.properties")) {
                properties.load(in);
            } catch (IOException e) {
                Logger.e("ymnsdk.properties not read: " + e);
            }
        }
        return properties.getProperty(key);
    }
}
