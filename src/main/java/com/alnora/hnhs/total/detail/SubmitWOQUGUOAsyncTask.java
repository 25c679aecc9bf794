/*
 * Sends ConnectServerObject.submitWOQUGUO with the item id, the type and this device's id or MAC
 * on a background thread, keeps the IOStatusObject it returns in a field, and hands that object
 * unchanged to the callback on the UI thread.
 */
package com.alnora.hnhs.total.detail;

import android.os.AsyncTask;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.network.IOStatusObject;
import com.alnora.hnhs.total.network.ServerConnectionReturn;

/**
 * Tells the server this device has been to an item ("been there") and hands the raw reply to the
 * callback on the UI thread.
 */
public class SubmitWOQUGUOAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private IOStatusObject ioStatusObject;
    private int id, type;
    private ServerConnectionReturn serverConnectionReturn;

    public SubmitWOQUGUOAsyncTask(int id, int type, ServerConnectionReturn serverConnectionReturn) {
        this.id = id;
        this.type = type;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            // Skipped when the task was cancelled before it started, so no request goes out at
            // all.
            ioStatusObject = new ConnectServerObject().submitWOQUGUO(id, type, MyApp.getInstance().getDeviceIdOrMac());
        }
        // The result travels through ioStatusObject, not through the return value.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled() && serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
