package com.elnoren.reader.util;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The web search engines the PDF note view offers for a selected passage, each with its values
 * (linkHref: the address with a %s slot for the query; linkEcode: the query's character set).
 * The note view reads the config when it is made and takes a missing one (FileNotFoundException)
 * quietly; no file or list of engines is named anywhere in the app, so the config holds none and
 * the note view offers its three built-in engines instead.
 */
public class WebSearchConfig {

    private final Map<String, Map<String, String>> engines = new LinkedHashMap<>();

    public WebSearchConfig(Context context) throws IOException {
    }

    public int getCount() {
        return engines.size();
    }

    public LinkedList<String> getNames() {
        return new LinkedList<>(engines.keySet());
    }

    public String getValue(String name, String key) {
        Map<String, String> values = engines.get(name);
        return values == null ? null : values.get(key);
    }
}
