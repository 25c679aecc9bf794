/*
 * Shows guide information in a GuideInfoFragment for one item, identified by the id and type
 * intent extras. If the guide file for data type 2 is already on disk, it is loaded at once.
 * Otherwise, when the network is available, a guide download is started. The activity then loads
 * the data when a DataDownAction broadcast arrives naming the same id and type with data type 2.
 */
package com.alnora.hnhs.total.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.total.MyActivity;
import com.alnora.hnhs.total.datadownloader.DataDownloader;
import com.alnora.hnhs.total.model.GuideInfoObject;

import java.io.File;
import java.util.List;

public class CityInfoActivity extends MyActivity {

    private FrameLayout rootView;

    private int id, type;

    private List<GuideInfoObject> guideInfoObjects;

    private GuideInfoFragment guideInfoFragment;

    private IntentFilter intentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both extras default to -1, which onCreate treats as missing, so nothing is loaded or
        // downloaded.
        id = intent.getIntExtra("id", -1);
        type = intent.getIntExtra("type", -1);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(lp);

        rootView = new FrameLayout(this);
        // A fixed view id lets the fragment transaction below attach GuideInfoFragment to this
        // FrameLayout by id.
        int resid = 288572501;
        rootView.setId(resid);
        RelativeLayout.LayoutParams rootViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLP);
        relativeLayout.addView(rootView);

        setContentView(relativeLayout);

        guideInfoFragment = new GuideInfoFragment(true);
        // The fragment is created before any data load, so guideInfoFragment exists whenever
        // initData calls it, whether from here, the receiver or onResume.
        getSupportFragmentManager().beginTransaction().add(resid, guideInfoFragment).commit();

        if (id != -1 && type != -1) {
            String fileName = DataDownTool.getDataDownPath(id, type, 2);
            File file = new File(fileName);
            if (file.exists() && file.isFile()) {
                initData();
            } else {
                if (MyApp.checkNetworkStatus() != 0) {
                    DataDownloader.getInstance().downloadGuide(id, type);
                }
            }
        }
    }

    private void initData() {
        // A null list leaves the fragment untouched and keeps guideInfoObjects null, so onResume
        // will try again. An empty list shows the no-content state instead.
        guideInfoObjects = DataLoad.getGuideInfoObject(type, id);
        if (guideInfoObjects != null) {
            if (guideInfoObjects.size() > 0) {
                guideInfoFragment.init(id, type, guideInfoObjects);
            } else {
                guideInfoFragment.showNoContent();
            }
        }
    }

    private void registerBroadcast() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("DataDownAction");
        }
        // Registered in onResume and removed in onPause; onResume loads a guide that arrived
        // while paused.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        unregisterReceiver(broadcastReceiver);
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int id = intent.getIntExtra("DataDownActionId", -1);
            int type = intent.getIntExtra("DataDownActionType", -1);
            int datatype = intent.getIntExtra("DataDownActionDataType", -1);

            // All three extras must be present. Only a guide download (data type 2) for this
            // activity's own id and type triggers a load, so broadcasts for other items or for
            // index data are ignored.
            if (id != -1 && datatype != -1 && type != -1) {
                if (id == CityInfoActivity.this.id && type == CityInfoActivity.this.type) {
                    if (datatype == 2) {
                        initData();
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcast();
        // The null check prevents a second load once data is in place. isFile is false while the
        // guide file is not there, so nothing is loaded yet.
        if (guideInfoObjects == null && new File(DataDownTool.getDataDownPath(id, type, 2)).isFile()) {
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBroadcast();
    }
}
