package com.alnora.hnhs.total.detail;

import android.os.Bundle;

import com.alnora.hnhs.R;
import com.alnora.hnhs.total.MyActivity;

/**
 * The comments on an item (extras type, id, name).
 */
public class CommentActivity extends MyActivity {

    private int id, type;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra("id", -1);
        type = getIntent().getIntExtra("type", -1);
        name = getIntent().getStringExtra("name");
        setContentView(R.layout.activity_list);
        initToolbar(name == null ? "" : name);
    }
}
