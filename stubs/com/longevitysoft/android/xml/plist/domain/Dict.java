/*
 * Stand-in for the longevitysoft plist parser's dict element.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> entries = new HashMap<>();

    public void put(java.lang.String key, PListObject value) {
        entries.put(key, value);
    }

    /**
     * The string under the key, or null when the key is missing.
     */
    public String getConfiguration(java.lang.String key) {
        return (String) entries.get(key);
    }

    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        String value = getConfiguration(key);
        return value == null ? defaultValue : value;
    }
}
