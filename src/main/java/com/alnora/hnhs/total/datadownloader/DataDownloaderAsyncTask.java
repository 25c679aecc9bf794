/*
 * Android AsyncTask holding a data id, a type and an OnDataDownloadReturn callback given at
 * construction. Its background step checks for cancellation and returns null, and onPostExecute
 * calls the superclass before making its own cancellation check.
 */
package com.alnora.hnhs.total.datadownloader;

import android.os.AsyncTask;

public class DataDownloaderAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int id;
    private int type;
    private OnDataDownloadReturn onDataDownloadReturn;

    public DataDownloaderAsyncTask(int id, int type, OnDataDownloadReturn onDataDownloadReturn) {
        this.id = id;
        this.type = type;
        this.onDataDownloadReturn = onDataDownloadReturn;
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        if (!isCancelled()) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {

        super.onPostExecute(integer);
        if (!isCancelled()) {
        }

    }
}
