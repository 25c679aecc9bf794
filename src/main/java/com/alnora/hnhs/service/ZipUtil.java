/*
 * Streams zip entries one after another into files under a folder, copying each entry through a
 * single 8 KB buffer. An IOException stops extraction at that entry and is only printed, so the
 * caller is not told and any files already written remain.
 */
package com.alnora.hnhs.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Extracts every entry of the zip stream under destFolder, creating folders; existing files are
     * overwritten. The stream is not closed.
     */
    public static void unzip(InputStream in, String destFolder) {
        try {
            ZipInputStream zis = new ZipInputStream(in);
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File f = new File(destFolder, entry.getName());
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Entries with no directory record of their own still get their parent folders
                // here.
                f.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(f);
                int n;
                // read returns -1 at the end of the current entry, which ends this copy before
                // getNextEntry moves on.
                while ((n = zis.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
