package com.alnora.hnhs.happytour.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

    public static boolean fileExist(String path) {
        return new File(path).exists();
    }

    public static boolean delFile(String path) {
        return new File(path).delete();
    }

    /**
     * Writes the text in the given charset, creating the parent folders; an existing file is
     * replaced.
     */
    public static void createFile(String path, String content, String charset) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        Writer w = new OutputStreamWriter(new FileOutputStream(f), charset);
        try {
            w.write(content);
        } finally {
            w.close();
        }
    }

    /**
     * Returns at most the first maxLines lines of the file (all of them when maxLines < 1),
     * joined by "\n".
     */
    public static String readTxt(String path, String charset, int maxLines) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null && (maxLines < 1 || n < maxLines)) {
                if (n++ > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
        } finally {
            r.close();
        }
        return sb.toString();
    }

    public static void createFolders(String path) {
        new File(path).mkdirs();
    }
}
