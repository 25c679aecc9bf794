/*
 * Callback for the outcome of a data download; a failure passes a status such as STATUS_NODATA or
 * STATUS_ERROR.
 */
package com.alnora.hnhs.total.datadownloader;

public interface OnDataDownloadReturn {
    public static final int STATUS_NODATA = 100;
    public static final int STATUS_ERROR = 200;

    public void OnDataDownloadSuccess();

    public void OnDataDownloadFailed(int status);
}
