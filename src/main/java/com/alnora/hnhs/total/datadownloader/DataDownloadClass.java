/*
 * Defines result codes for a data download: success is 0, no file is 1 and error is -1.
 */
package com.alnora.hnhs.total.datadownloader;

public class DataDownloadClass {
    public static final int DOWNLOAD_OK = 0;
    public static final int DOWNLOAD_NOFILE = 1;
    public static final int DOWNLOAD_ERROR = -1;

    public int DownloadData(int id, int type) {
        return DOWNLOAD_OK;
    }
}
