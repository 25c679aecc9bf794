package com.alnora.hnhs.happytour.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data-file format: every byte XORed with the key sequence below, repeated from the file's
 * first byte. The transform is its own inverse, so XMDecrypt of a plain file gives the stored form.
 */
public class XMEnDecrypt {
    private static final byte[] KEY = {0x5A, 0x13, 0x7C, 0x29, 0x44, 0x6E, 0x0B, 0x31, 0x67, 0x22, 0x3D, 0x18};

    public static InputStream XMDecrypt(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int pos = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            for (int i = 0; i < n; i++, pos++) {
                buf[i] ^= KEY[pos % KEY.length];
            }
            out.write(buf, 0, n);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Null when the file cannot be read. */
    public static InputStream XMDecrypt(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                return XMDecrypt(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
