/*
 * Posts a JSON string as the UTF-8 body of one HTTP request and returns the server's reply as read
 * by ConnectServerObject.readInputStream. Failures are not caught and reach the caller as
 * IOException; the connection is disconnected on either path.
 */
package com.alnora.hnhs.forshare;

import com.alnora.hnhs.total.network.ConnectServerObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the launch statistics record: json as a POST body to url.
 */
public class ShareClient {

    /** Returns the reply body. */
    public static String SetIndex(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each give up after 15 seconds with an exception.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // Encoded as UTF-8 to match the charset in the Content-Type header.
            out.write(json.getBytes("UTF-8"));
            out.close();
            // For an HTTP error status, getInputStream throws IOException instead of returning the
            // body.
            return ConnectServerObject.readInputStream(connection.getInputStream());
        } finally {
            // Runs after success and failure alike.
            connection.disconnect();
        }
    }
}
