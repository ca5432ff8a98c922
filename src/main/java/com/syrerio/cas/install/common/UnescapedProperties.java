package com.syrerio.cas.install.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Properties whose values are read and written as they stand, so that the backslashes of
 * Windows paths are kept. A line is "key=value" or "key:value"; lines starting with # or ! are
 * comments.
 */
public class UnescapedProperties extends java.util.Properties {
    public synchronized void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!")) {
                continue;
            }
            int eq = trimmed.indexOf('=');
            int colon = trimmed.indexOf(':');
            int sep = (eq < 0 || (colon >= 0 && colon < eq)) ? colon : eq;
            if (sep < 0) {
                setProperty(trimmed, "");
            } else {
                setProperty(trimmed.substring(0, sep).trim(), trimmed.substring(sep + 1).trim());
            }
        }
    }

    /**
     * Writes the header as a comment, then one "key=value" line a property, in key order.
     */
    public synchronized void store(OutputStream out, String header) throws IOException {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "ISO-8859-1"));
        if (header != null) {
            writer.println("#" + header);
        }
        Iterator keys = new TreeSet(keySet()).iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            writer.println(key + "=" + getProperty(key));
        }
        writer.flush();
    }
}
