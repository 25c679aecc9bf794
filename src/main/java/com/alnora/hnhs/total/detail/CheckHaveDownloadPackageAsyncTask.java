/*
 * Asks the server on a background thread for download information about one item, then hands the
 * resulting IOStatusObject to a ServerConnectionReturn on the UI thread. The result travels
 * through the ioStatusObject field, not through the AsyncTask result, which is always null.
 */
package com.alnora.hnhs.total.detail;

import android.os.AsyncTask;

import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.network.IOStatusObject;
import com.alnora.hnhs.total.network.ServerConnectionReturn;

public class CheckHaveDownloadPackageAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private IOStatusObject ioStatusObject;
    private int type, id;
    private ServerConnectionReturn serverConnectionReturn;

    public CheckHaveDownloadPackageAsyncTask(int type, int id, ServerConnectionReturn serverConnectionReturn) {
        this.type = type;
        this.id = id;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            // The constructor takes type before id, but downloadInfo takes id first.
            ioStatusObject = new ConnectServerObject().downloadInfo(this.id, this.type);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // If the task was cancelled, the callback is skipped. A null callback is tolerated.
        if (!isCancelled() && serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
