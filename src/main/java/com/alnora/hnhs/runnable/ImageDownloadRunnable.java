package com.alnora.hnhs.runnable;

import android.content.Intent;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.hnhs.total.network.ConnectServerObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a tour object's image (by md5, in size kind: 2 thumbnail, 5 marker source, 6 small
 * icon) to savePath, then broadcasts "ImageDownAction" with the tour id. A path is tried once until
 * clearInDownTask().
 */
public class ImageDownloadRunnable implements Runnable {
    private static final Set<String> inDownTask = new HashSet<String>();

    private int tourId;
    private String imageName;
    private String savePath;
    private int kind;

    public ImageDownloadRunnable(int tourId, String imageName, String savePath) {
        this(tourId, imageName, savePath, ImageDownloaderClass.mid);
    }

    public ImageDownloadRunnable(int tourId, String imageName, String savePath, int kind) {
        this.tourId = tourId;
        this.imageName = imageName;
        this.savePath = savePath;
        this.kind = kind;
    }

    public static void clearInDownTask() {
        synchronized (inDownTask) {
            inDownTask.clear();
        }
    }

    @Override
    public void run() {
        synchronized (inDownTask) {
            if (!inDownTask.add(savePath)) {
                return;
            }
        }
        if (ConnectServerObject.downloadFile(ImageDownloaderClass.getImageUrl(imageName, kind), savePath)) {
            MyApp.getInstance().sendBroadcast(new Intent("ImageDownAction").putExtra("ImageDownActionId", tourId));
        }
    }
}
