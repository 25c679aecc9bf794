/*
 * A run first claims a key built from id, type and datatype in a static set shared by all
 * instances; if another run holds it, this one returns at once without broadcasting. A single data
 * file then downloads straight to its target path. The whole package instead downloads to all.zip
 * in the object's base folder, which is unzipped there and removed. The key is released before any
 * broadcast, whether the download succeeded, failed or threw.
 */
package com.alnora.hnhs.runnable;

import android.content.Intent;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.service.ZipUtil;
import com.alnora.hnhs.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads one data file of a tour object (or, for data_type_all_zip, its whole package, unzipped
 * into the object's folder) where DataLoad reads it, then broadcasts "DataDownAction" with id, type
 * and datatype. The same file is not fetched twice at once; a failure sends nothing.
 */
public class DataDownloadRunnable implements Runnable {
    private static final Set<String> inDownTask = new HashSet<String>();

    private DataDownObject dataDownObject = new DataDownObject();

    public DataDownloadRunnable(int id, int type, int datatype) {
        dataDownObject.id = id;
        dataDownObject.type = type;
        dataDownObject.datatype = datatype;
    }

    @Override
    public void run() {
        int id = dataDownObject.id, type = dataDownObject.type, datatype = dataDownObject.datatype;
        // E.g. id 12, type 3 and datatype 5 give "12_3_5".
        String key = id + "_" + type + "_" + datatype;
        synchronized (inDownTask) {
            // add returns false when the key is already present, i.e. the same file is in flight.
            if (!inDownTask.add(key)) {
                return;
            }
        }
        boolean ok;
        try {
            ok = download(id, type, datatype);
        } finally {
            // Removing in finally lets a failed or thrown download be tried again later.
            synchronized (inDownTask) {
                inDownTask.remove(key);
            }
        }
        if (ok) {
            Intent intent = new Intent("DataDownAction");
            intent.putExtra("DataDownActionId", id);
            intent.putExtra("DataDownActionType", type);
            intent.putExtra("DataDownActionDataType", datatype);
            MyApp.getInstance().sendBroadcast(intent);
        }
    }

    private boolean download(int id, int type, int datatype) {
        if (datatype != DataDownTool.data_type_all_zip) {
            return ConnectServerObject.downloadFile(dataDownObject.getUrl(), DataDownTool.getDataDownPath(id, type, datatype));
        }
        String folder = DataDownTool.getDataBasePath(id, type);
        File zip = new File(folder, "all.zip");
        if (!ConnectServerObject.downloadFile(dataDownObject.getUrl(), zip.getPath())) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(zip);
            ZipUtil.unzip(in, folder);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The archive is deleted after unzipping, whether or not unzipping succeeded.
            zip.delete();
        }
    }
}
