/*
 * Builds every request to the tour server as a path relative to BASE_URL and sends it through
 * request. request returns the reply body wrapped in an IOStatusObject whose status tells a failed
 * connection from a bad reply. Each public call only assembles a query string or a form body: null
 * post data goes out as GET, anything else as a URL-encoded POST, and user-supplied text passes
 * through encode first. downloadFile streams a file to disk instead of returning text. All calls
 * block on the network, so callers run them from background work such as an AsyncTask.
 */
package com.alnora.hnhs.total.network;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.happytour.utils.Configure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the tour server. Every call's URL is built here from BASE_URL (the string resource
 * server_base_url, "http://.../").
 */
public class ConnectServerObject {

    /**
     * Read once when the class is first loaded, which needs the MyApp instance to exist already;
     * being public and non-final, a reassignment affects every later request and share link.
     */
    public static String BASE_URL = MyApp.getInstance().getString(R.string.server_base_url);

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * useCache is passed to setUseCaches, so only this home call may be answered from the HTTP
     * cache; lat and lng are strings and are URL-encoded like the city.
     */
    public IOStatusObject rmHome(int month, String countyAndCity, String lat, String lng, boolean useCache) {
        return request("tour/home?month=" + month + "&city=" + encode(countyAndCity) + "&lat=" + encode(lat)
                + "&lng=" + encode(lng), null, useCache);
    }

    /**
     * Sends the credentials in a POST body rather than in the query string.
     */
    public IOStatusObject login(int u_type, String name, String pw, String device) {
        return request("tour/user/login", "u_type=" + u_type + "&name=" + encode(name) + "&pw=" + encode(pw)
                + "&device=" + encode(device), false);
    }

    public IOStatusObject verifyPhone(String locateCode, String phone) {
        return request("tour/user/verify?code=" + encode(locateCode) + "&phone=" + encode(phone), null, false);
    }

    public IOStatusObject downloadInfo(int id, int type) {
        return request("tour/downinfo?id=" + id + "&type=" + type, null, false);
    }

    public IOStatusObject addCollect(int id, int type_id, int u_type, String name, String pw) {
        return request("tour/user/collect/add", collectParams(id, type_id, u_type, name, pw), false);
    }

    public IOStatusObject removeCollect(int id, int type_id, int u_type, String name, String pw) {
        return request("tour/user/collect/remove", collectParams(id, type_id, u_type, name, pw), false);
    }

    public IOStatusObject getCollectList(int u_type, String name, String pw) {
        return request("tour/user/collect/list", userParams(u_type, name, pw), false);
    }

    public IOStatusObject getComment(int id, int type, int page) {
        return request("tour/comment?id=" + id + "&type=" + type + "&page=" + page, null, false);
    }

    public IOStatusObject addComment(int id, int type, int u_type, String name, String pw, String content) {
        return request("tour/comment/add", "id=" + id + "&type=" + type + "&" + userParams(u_type, name, pw)
                + "&content=" + encode(content), false);
    }

    public IOStatusObject reportSpotError(String kind, String json) {
        return request("tour/spot/error", "kind=" + encode(kind) + "&data=" + encode(json), false);
    }

    public IOStatusObject submitWOQUGUO(int id, int type, String device) {
        return request("tour/visit", "id=" + id + "&type=" + type + "&device=" + encode(device), false);
    }

    public static String getShareURL(int id, int type) {
        return BASE_URL + "tour/share?id=" + id + "&type=" + type;
    }

    /**
     * Decodes the stream as UTF-8 and closes it after a successful read.
     */
    public static String readInputStream(InputStream inputStream) throws IOException {
        String text = Configure.readFile(inputStream, "UTF-8");
        inputStream.close();
        return text;
    }

    /**
     * Saves the body of a 200 reply to savePath (through a temporary file, so a broken download
     * leaves no file there); false on any failure.
     */
    public static boolean downloadFile(String url, String savePath) {
        File file = new File(savePath);
        File tmp = new File(savePath + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 gives false before any file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // The rename is what makes the file appear at savePath, so its result is the method's
            // result.
            return tmp.renameTo(file);
        } catch (IOException e) {
            // Removes a partly written temporary file so a retry starts fresh.
            tmp.delete();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private String collectParams(int id, int type_id, int u_type, String name, String pw) {
        return "id=" + id + "&type=" + type_id + "&" + userParams(u_type, name, pw);
    }

    private String userParams(int u_type, String name, String pw) {
        return "u_type=" + u_type + "&name=" + encode(name) + "&pw=" + encode(pw);
    }

    /**
     * null becomes an empty value, so a missing name or password is sent as an empty parameter
     * rather than the text null.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * GET when post is null, otherwise a form POST of post.
     */
    private IOStatusObject request(String path, String post, boolean useCache) {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(useCache);
            if (post != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            connection.connect();
        } catch (IOException e) {
            // A failure while opening or connecting is reported as no connection, with no body.
            return new IOStatusObject(IOStatusObject.STATUS_NO_CONNECTION, null);
        }
        try {
            // The form body must be written before the response code is read, since reading the
            // response ends the request.
            if (post != null) {
                OutputStream out = connection.getOutputStream();
                out.write(post.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 is an error with no body, even when the server sent one.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new IOStatusObject(IOStatusObject.STATUS_ERROR, null);
            }
            String raw = readInputStream(connection.getInputStream());
            // An empty body counts as an error, though the empty text is still passed along. Any
            // non-empty body counts as OK whatever it contains, and callers decide whether it is
            // the expected JSON.
            return new IOStatusObject(raw.isEmpty() ? IOStatusObject.STATUS_ERROR : IOStatusObject.STATUS_OK, raw);
        } catch (IOException e) {
            return new IOStatusObject(IOStatusObject.STATUS_ERROR, null);
        } finally {
            // Runs on every path after connect, including the early error return.
            connection.disconnect();
        }
    }
}
