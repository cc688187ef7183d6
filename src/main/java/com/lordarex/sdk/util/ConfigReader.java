package com.lordarex.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a .properties file from the app's assets.
 */
public class ConfigReader {
    /**
     * The file's keys and values, or null when the asset does not exist or cannot be read.
     */
    public static Map<String, String> readProperties(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties properties = new Properties();
            // UTF-8 is given explicitly; load(InputStream) would assume ISO-8859-1 and garble
            // other characters.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            Map<String, String> map = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
            return map;
        } catch (IOException e) {
            // A missing asset throws FileNotFoundException, an IOException, so both it and read
            // errors give null; callers must check.
            return null;
        }
    }
}
