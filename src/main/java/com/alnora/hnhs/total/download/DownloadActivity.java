package com.alnora.hnhs.total.download;

import android.os.Bundle;

import com.alnora.hnhs.R;
import com.alnora.hnhs.total.MyActivity;

public class DownloadActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar("");
    }
}
