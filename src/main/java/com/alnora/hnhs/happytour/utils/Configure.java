/*
 * Reads a whole stream into a string; the caller closes the stream.
 */
package com.alnora.hnhs.happytour.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads configuration files. */
public class Configure {
    public static String readFile(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Decoding once at the end keeps characters split across reads intact.
        return out.toString(charset);
    }
}
