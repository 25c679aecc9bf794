/*
 * Loads the user's favourites off the main thread, shows a progress bar meanwhile, and hands the
 * result to one listener on the main thread. The background step stores every favourite in MyApp
 * under a type-and-id key, and keeps in list only those whose object type bit is set in selector.
 * status and list are fields, so doInBackground returns nothing and onPostExecute reads them.
 * setSelector must be called before execute to take effect.
 */
package com.alnora.hnhs.total.user;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.total.model.CollectReturnObject;
import com.alnora.hnhs.total.model.DecodeJSONObject;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.network.IOStatusObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the user's favourites from the server, stores them as MyApp's collect list and reports
 * the status and the list of the kinds the selector lets through (bit 1 << object type).
 */
public class GetRouteLineCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {

    public interface OnRouteLineCollectAsyncTaskFinish {
        void onRouteLineCollectAsyncTaskFinish(int status, Object o);
    }

    private int u_type;
    private String name, pw;
    private OnRouteLineCollectAsyncTaskFinish onFinish;
    private ProgressBar progressBar;
    /**
     * All bits 0 to 30 are set, so by default every object type from 0 to 30 passes.
     */
    private int selector = Integer.MAX_VALUE;
    private int status;
    private List<CollectReturnObject> list;

    public GetRouteLineCollectAsyncTask(int u_type, String name, String pw, OnRouteLineCollectAsyncTaskFinish onFinish, ProgressBar progressBar) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.onFinish = onFinish;
        this.progressBar = progressBar;
    }

    public void setSelector(int selector) {
        this.selector = selector;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (isCancelled()) {
            return null;
        }
        IOStatusObject ioStatusObject = new ConnectServerObject().getCollectList(u_type, name, pw);
        status = ioStatusObject.getStatus();
        if (status == IOStatusObject.STATUS_OK) {
            String raw = ioStatusObject.getRaw();
            try {
                // Here the listener gets that status with a null list, and MyApp's stored
                // favourites are not touched.
                if (!raw.trim().startsWith("[")) {
                    // A refused user gets the server's status instead of a list.
                    status = new JSONObject(raw).getInt("status");
                    return null;
                }
                List<CollectReturnObject> all = DecodeJSONObject.decodeCollectReturnObject(new JSONArray(raw));
                Map<String, CollectReturnObject> collectList = new HashMap<String, CollectReturnObject>();
                list = new ArrayList<CollectReturnObject>();
                for (CollectReturnObject o : all) {
                    // Keys look like "2,57" for type 2 and complex id 57; a duplicate key keeps
                    // the later entry in the map, while list keeps both.
                    collectList.put(o.getObject_type_id() + "," + o.getComplex_id(), o);
                    // Example: selector 12 (binary 1100) keeps types 2 and 3 and drops type 1.
                    if ((selector & (1 << o.getObject_type_id())) != 0) {
                        list.add(o);
                    }
                }
                MyApp.getInstance().saveCollectList(collectList);
            } catch (JSONException e) {
                // Malformed JSON ends as an error with list null, because list is only assigned
                // after the whole array has decoded.
                status = IOStatusObject.STATUS_ERROR;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The listener gets list null for every status except a successful array reply.
        if (!isCancelled() && onFinish != null) {
            onFinish.onRouteLineCollectAsyncTaskFinish(status, list);
        }
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
