/*
 * Builds one checkbox per package: the package passed in comes first and is ticked, followed by
 * its sub packages. On confirm, each ticked package is copied without its sub list, and the copies
 * are queued through DownloadActivity.queue. The screen then closes with RESULT_OK.
 */
package com.alnora.hnhs.total.download;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnora.hnhs.R;
import com.alnora.hnhs.total.MyActivity;
import com.alnora.hnhs.total.common.StringProcesser;
import com.alnora.hnhs.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline package given as Bundle "object" (ticked) and its sub packages, each with its size
 * to tick; the button queues the ticked ones in DownloadService.
 */
public class SelectSubDownloadActivity extends MyActivity {

    /**
     * packages and boxes are parallel: box i belongs to package i, and confirm relies on that.
     */
    private List<DownloadDataPackageObject> packages = new ArrayList<DownloadDataPackageObject>();
    private List<CheckBox> boxes = new ArrayList<CheckBox>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sub_download);
        // With no "object" extra, the title is empty and the screen shows no boxes, so confirm can
        // only show the toast.
        DownloadDataPackageObject object = (DownloadDataPackageObject) getIntent().getSerializableExtra("object");
        initToolbar(object != null ? object.getName() : "");
        if (object != null) {
            packages.add(object);
            if (object.getSub() != null) {
                packages.addAll(object.getSub());
            }
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_packages);
        for (int i = 0; i < packages.size(); i++) {
            DownloadDataPackageObject p = packages.get(i);
            CheckBox box = new CheckBox(this);
            // The label shows the combined data and audio size, formatted by
            // StringProcesser.processByte.
            box.setText(p.getName() + " (" + StringProcesser.processByte(p.getDatasize() + p.getAudiosize()) + ")");
            // Only index 0, the main package, starts ticked.
            box.setChecked(i == 0);
            layout.addView(box);
            boxes.add(box);
        }
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        List<DownloadDataPackageObject> ticked = new ArrayList<DownloadDataPackageObject>();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                // Same index as the box, because both lists were filled in one loop.
                DownloadDataPackageObject p = packages.get(i);
                // Sub packages are queued on their own.
                ticked.add(new DownloadDataPackageObject(p.getId(), p.getType(), p.getName(), p.getDatasize(),
                        p.getAudiosize(), null));
            }
        }
        // Nothing is queued and the screen stays open until something is ticked.
        if (ticked.isEmpty()) {
            Toast.makeText(this, R.string.select_package, Toast.LENGTH_SHORT).show();
            return;
        }
        // queue may start DownloadService first; it sends from an application-context receiver, so
        // finishing right away does not lose the request.
        DownloadActivity.queue(this, ticked);
        setResult(RESULT_OK);
        finish();
    }
}
