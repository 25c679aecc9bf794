package com.alnora.hnhs.total.imagedownloader;

import java.io.File;

/**
 * Result of a blocking picture download: STATUS_OK with the local file, or STATUS_FAILED.
 */
public class ImageDownloadStatus {
    public static final int STATUS_OK = 10001;
    public static final int STATUS_FAILED = 10002;

    private int status;
    private File file;

    public ImageDownloadStatus(int status, File file) {
        this.status = status;
        this.file = file;
    }

    public int getStatus() {
        return status;
    }

    public File getFile() {
        return file;
    }
}
