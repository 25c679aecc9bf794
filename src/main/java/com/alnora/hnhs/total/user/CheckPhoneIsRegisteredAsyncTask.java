/*
 * Asks the server, off the UI thread, whether a phone number with its locateCode is registered,
 * and hands the raw IOStatusObject to a ServerConnectionReturn on the UI thread. verifyPhone runs
 * in doInBackground and its result is kept in a field for onPostExecute, so the reply is delivered
 * only if the task was not cancelled.
 */
package com.alnora.hnhs.total.user;

import android.os.AsyncTask;

import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.network.IOStatusObject;
import com.alnora.hnhs.total.network.ServerConnectionReturn;

public class CheckPhoneIsRegisteredAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private IOStatusObject ioStatusObject;

    private ServerConnectionReturn serverConnectionReturn;

    private String locateCode;

    private String phone;

    private boolean isGetCodeButtonCanPress;

    public CheckPhoneIsRegisteredAsyncTask(String locateCode, String phone,ServerConnectionReturn serverConnectionReturn,boolean isGetCodeButtonCanPress) {
        this.locateCode = locateCode;
        this.phone = phone;
        this.serverConnectionReturn = serverConnectionReturn;
        this.isGetCodeButtonCanPress = isGetCodeButtonCanPress;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        if (!isCancelled()) {
            ioStatusObject = new ConnectServerObject().verifyPhone(locateCode, phone);
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        isGetCodeButtonCanPress = false;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // serverConnectionReturn is called without a null check, so the constructor must be given
        // a non-null callback.
        if (!isCancelled())
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        isGetCodeButtonCanPress = true;
    }
}
