package com.alnora.hnhs.total.detail;

import android.os.AsyncTask;

import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.network.IOStatusObject;
import com.alnora.hnhs.total.network.ServerConnectionReturn;

/**
 * Fetches one page of comments on an item off the UI thread and hands the raw reply to the
 * callback on the UI thread.
 */
public class GetCommentAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private IOStatusObject ioStatusObject;
    private int id, type, page;
    private ServerConnectionReturn serverConnectionReturn;

    public GetCommentAsyncTask(int id, int type, int page, ServerConnectionReturn serverConnectionReturn) {
        this.id = id;
        this.type = type;
        this.page = page;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            ioStatusObject = new ConnectServerObject().getComment(id, type, page);
        }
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
