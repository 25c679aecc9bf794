package com.alnora.hnhs.total.network;

/**
 * Outcome of one server call: 111 = HTTP 200 with a body, 222 = no connection, 333 = any other
 * HTTP status or a read failure. raw is the reply body.
 */
public class IOStatusObject {
    public static final int STATUS_OK = 111;
    public static final int STATUS_NO_CONNECTION = 222;
    public static final int STATUS_ERROR = 333;

    private int status;
    private String raw;

    public IOStatusObject(int status, String raw) {
        this.status = status;
        this.raw = raw;
    }

    public int getStatus() {
        return status;
    }

    public String getRaw() {
        return raw;
    }
}
