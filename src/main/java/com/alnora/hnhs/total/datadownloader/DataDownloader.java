/*
 * Starts background downloads of index or guide data through one lazily created shared instance.
 * Each call runs a DataDownloadRunnable on a new thread, and nothing starts when MyApp reports
 * network status 0.
 */
package com.alnora.hnhs.total.datadownloader;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.runnable.DataDownloadRunnable;

public class DataDownloader {

    private static DataDownloader dataDownloader = null;

    private DataDownloader() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DataDownloader getInstance() {
        if (dataDownloader == null) {
            dataDownloader = new DataDownloader();
        }
        return dataDownloader;
    }

    public void downloadIndex(int id, int type) {
        if (MyApp.checkNetworkStatus() != 0) {
            new Thread(new DataDownloadRunnable(id, type, DataDownTool.data_type_all_zip)).start();
        }
    }

    public void downloadGuide(int id, int type) {
        if (MyApp.checkNetworkStatus() != 0) {
            // Data type 2 is the value that CityInfoActivity uses for the guide file path and
            // matches in the download broadcast.
            new Thread(new DataDownloadRunnable(id, type, 2)).start();
        }
    }
}
