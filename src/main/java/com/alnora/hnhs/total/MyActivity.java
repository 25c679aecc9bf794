package com.alnora.hnhs.total;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.alnora.hnhs.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: object cache files, screen sizes, and the bitmaps a screen shows.
 */
public class MyActivity extends AppCompatActivity {
    protected List<Bitmap> bmps = new ArrayList<Bitmap>();

    /**
     * Java-serializes obj to dirPath/fileName; errors are only logged.
     */
    public void saveObject(Object obj, String dirPath, String fileName) {
        try {
            new File(dirPath).mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dirPath, fileName)));
            out.writeObject(obj);
            out.close();
        } catch (Exception e) {
            Log.e("MyActivity", "saveObject " + fileName, e);
        }
    }

    /**
     * The object saved at dirPath/fileName, or null when it is missing or unreadable.
     */
    public Object getObject(String dirPath, String fileName) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dirPath, fileName)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int dp2Px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sets up the layout's R.id.toolbar (layout view_toolbar) as the action bar with a white title
     * and a back arrow that goes back.
     */
    protected void initToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The bitmaps a screen kept in bmps are recycled when it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Bitmap bmp : bmps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        bmps.clear();
    }
}
