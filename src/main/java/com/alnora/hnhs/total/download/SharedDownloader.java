/*
 * download() must be called before startDownload(), because run reads url, dirPath and fileName.
 * Thread.start makes those earlier writes visible to the worker thread. pauseThis() may be called
 * from any thread; the paused flag is what run checks between chunks and before every broadcast.
 * Nothing resets paused, so a paused instance stays silent if it is started again.
 */
package com.alnora.hnhs.total.download;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into dirPath on a background thread. Bytes already on disk under that name are kept and the
 * rest is asked for with a Range request. Broadcasts action "SharedDownloader" with int "action": 1 progress
 * (long "all", "now"), 2 finished (String "name"), 3 stopped by a failure (String "name"). After pauseThis() it
 * stops at the next chunk and sends nothing more.
 */
public class SharedDownloader implements Runnable {
    private static final int TIMEOUT = 15000;
    private final Context context;
    private String url;
    private String dirPath;
    private String fileName;
    /**
     * volatile so that a pause set on the caller's thread is seen by the download loop.
     */
    private volatile boolean paused = false;

    public SharedDownloader(Context context) {
        this.context = context;
    }

    public void download(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public void startDownload() {
        new Thread(this, "SharedDownloader").start();
    }

    public void pauseThis() {
        paused = true;
    }

    @Override
    public void run() {
        File file = new File(dirPath, fileName);
        // Creates missing folders so that FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            // The length of a missing file is 0, so the download starts from the beginning.
            long now = file.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (now > 0) {
                // Asks only for the missing tail, e.g. 1000 bytes on disk gives "bytes=1000-".
                connection.setRequestProperty("Range", "bytes=" + now + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 200 means the server sent the whole file, so counting restarts at 0 and the file
                // is overwritten instead of appended to.
                now = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // With a 206 reply, the total is the bytes on disk plus the rest: 1000 + 500 = 1500.
            long all = now + connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            // Append only when resuming, so the kept bytes stay in front of the new ones.
            OutputStream out = new FileOutputStream(file, now > 0);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // paused is checked before each read, so a pause stops within at most one
                // 8192-byte chunk and one progress broadcast.
                while (!paused && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    now += len;
                    send(1, null, all, now);
                }
            } finally {
                out.close();
            }
            // A paused download leaves its partial file in place for a later Range request, and
            // sends no finish broadcast.
            if (!paused) {
                send(2, fileName, 0, 0);
            }
        } catch (IOException e) {
            // Failures after a pause stay silent too.
            if (!paused) {
                send(3, fileName, 0, 0);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(int action, String name, long all, long now) {
        Intent intent = new Intent("SharedDownloader");
        intent.putExtra("action", action);
        intent.putExtra("name", name);
        intent.putExtra("all", all);
        intent.putExtra("now", now);
        context.sendBroadcast(intent);
    }
}
