package com.alnora.hnhs.runnable;

import android.content.Intent;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.total.network.ConnectServerObject;

/**
 * Downloads one image to savePath, then broadcasts "NewImageDownAction" with the URL (also after a
 * failure, so the splash does not wait for it).
 */
public class NewImageDownloadRunnable implements Runnable {
    private String downUrl;
    private String savePath;

    public NewImageDownloadRunnable(String downUrl, String savePath) {
        this.downUrl = downUrl;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        ConnectServerObject.downloadFile(downUrl, savePath);
        MyApp.getInstance().sendBroadcast(new Intent("NewImageDownAction").putExtra("NewImageDownActionUrl", downUrl));
    }
}
