/*
 * Shows the name of the object last selected in TourDataTool, or the app name when none is found,
 * and keeps guide mode flagged while the screen lives. onCreate sets the flag and then starts
 * location, the floating window and the speak service; onDestroy clears the flag and stops the
 * three in the reverse order.
 */
package com.alnora.hnhs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.TourDataTool;
import com.alnora.hnhs.floatwindow.FloatWindowService;

/**
 * Guide screen. The map renderer cannot run here, so it shows the selected object's name. While
 * it is open, guide mode and the auto tour are on.
 */
public class NewGuidMapActivity_SdkMapNew extends Activity {
    public static boolean bIsAutoPlay = false;
    public static boolean isAnalogPlay = false;
    public static boolean runGuideGPSCheckStatus = false;
    private static boolean bEnterGuideUI = false;

    public static boolean getEnterGuideUI() {
        return bEnterGuideUI;
    }

    public static void setEnterGuideUI(boolean enter) {
        bEnterGuideUI = enter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        ITourData td = MyApp.getInstance().getTourData(TourDataTool.Last_Select_Spot_Type, TourDataTool.Last_Select_Spot_Id);
        // Falls back to the app name when no object is found for the last selection.
        tv.setText(td != null ? td.getTourName() : getString(R.string.app_name));
        setContentView(tv);
        DataLoad.loadMapConfig();
        // The flag is set before the services start, and onDestroy clears it before they stop.
        setEnterGuideUI(true);
        MyApp.getInstance().startBaiduLocation();
        MyApp.getInstance().startFloatWindowService();
        FloatWindowService.startSpeakService();
    }

    @Override
    protected void onDestroy() {
        setEnterGuideUI(false);
        // Stopped in the reverse of the order onCreate started them.
        FloatWindowService.stopSpeakService();
        MyApp.getInstance().stopFloatWindowService();
        MyApp.getInstance().stopBaiduLocation();
        super.onDestroy();
    }
}
