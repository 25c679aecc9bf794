/*
 * Shows the brief text of a city or country and, when a reference list is passed, a "data source"
 * heading followed by one text view per reference under R.id.ll_ref.
 */
package com.alnora.hnhs.total.detail;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.hnhs.R;
import com.alnora.hnhs.data.RefObject;
import com.alnora.hnhs.total.MyActivity;

import java.util.List;

/**
 * The brief of a city or country (extra "data", type in "type") and, when given, its references
 * (Bundle "ref", a List of RefObject), each as its name and link.
 */
public class CityBriefActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_brief);
        int type = getIntent().getIntExtra("type", 0);
        // Only type 1 gives the country title. Any other value, including the default 0, gives the
        // city title.
        initToolbar(getString(type == 1 ? R.string.country_brief : R.string.city_brief));
        ((TextView) findViewById(R.id.tv_brief)).setText(getIntent().getStringExtra("data"));
        @SuppressWarnings("unchecked")
        List<RefObject> refs = (List<RefObject>) getIntent().getSerializableExtra("ref");
        // Without the "ref" extra, neither the heading nor any reference rows are added.
        if (refs != null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ref);
            TextView title = new TextView(this);
            title.setText(R.string.datasource);
            title.setPadding(0, dp2Px(16), 0, 0);
            layout.addView(title);
            for (RefObject ref : refs) {
                TextView textView = new TextView(this);
                // Missing parts are dropped. A name with no url shows only the name, and a url
                // with no name starts with a newline. A reference with both missing shows an empty
                // line.
                textView.setText((ref.name == null ? "" : ref.name) + (ref.url == null ? "" : "\n" + ref.url));
                textView.setPadding(0, dp2Px(4), 0, 0);
                layout.addView(textView);
            }
        }
    }
}
