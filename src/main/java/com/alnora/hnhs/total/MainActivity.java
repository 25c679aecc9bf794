/*
 * Builds the home screen from the object list that the splash screen cached. It shows the relogin
 * notice when asked, then reads the cache and, if it holds at least eight entries, adds titled
 * sections for entries 0, 1, 2, 3 and 7. addSection turns each known model type into a row through
 * addEntry, which adds a thumbnail and name, starts the image load and, for rows with a
 * non-negative type, opens DetailActivity on tap. gotoNetworkSetActivity separately opens the
 * system wireless settings.
 */
package com.alnora.hnhs.total;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.total.model.CityObject;
import com.alnora.hnhs.total.model.RecommendObject;
import com.alnora.hnhs.total.model.RouteObject;
import com.alnora.hnhs.total.model.ThemePlayObject;
import com.alnora.hnhs.total.model.TopRecommendObject;

import java.util.List;

/**
 * Home screen: the home lists the splash cached (WorldVersionSplashActivity.cacheName), each entry
 * with its name and thumbnail, by section. Extra "isNeedReLogin" shows that the stored login failed.
 */
public class MainActivity extends MyActivity {

    /**
     * Vertical container that receives every section title and entry row, in the order they are
     * added.
     */
    private LinearLayout ll_sections;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only an Activity.
     */
    public static void gotoNetworkSetActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ll_sections = (LinearLayout) findViewById(R.id.ll_sections);
        if (getIntent().getBooleanExtra("isNeedReLogin", false)) {
            findViewById(R.id.tv_relogin).setVisibility(View.VISIBLE);
        }
        // getObject returns null when the cache file is missing or unreadable, and that case shows
        // the no-data text below.
        List<Object> lists = (List<Object>) getObject(MyApp.getInstance().getCachePath(), WorldVersionSplashActivity.cacheName);
        // The size check must cover index 7, the highest index read below. A cached list of 7 or
        // fewer entries shows no data at all.
        if (lists == null || lists.size() < 8) {
            findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
            return;
        }
        // Entries 4 to 6 of the cache are not shown. Each entry must itself be a List, or the cast
        // throws.
        addSection(R.string.home_top, (List<?>) lists.get(0));
        addSection(R.string.home_recommend, (List<?>) lists.get(1));
        addSection(R.string.home_city, (List<?>) lists.get(2));
        addSection(R.string.home_theme, (List<?>) lists.get(3));
        addSection(R.string.home_route, (List<?>) lists.get(7));
    }

    /**
     * A null or empty list adds nothing, not even the title. A list with only unknown element
     * types still gets its title with no rows.
     */
    private void addSection(int title, List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setPadding(dp2Px(8), dp2Px(12), dp2Px(8), dp2Px(4));
        ll_sections.addView(titleView);
        // Cities get type 0 and so open the city detail. Theme plays and routes get id 0 and type
        // -1, which addEntry leaves without a click listener.
        for (Object o : list) {
            if (o instanceof TopRecommendObject) {
                addEntry(((TopRecommendObject) o).name, ((TopRecommendObject) o).image, ((TopRecommendObject) o).id, ((TopRecommendObject) o).type);
            } else if (o instanceof RecommendObject) {
                addEntry(((RecommendObject) o).name, ((RecommendObject) o).thumb_file_md5, ((RecommendObject) o).id, ((RecommendObject) o).type);
            } else if (o instanceof CityObject) {
                addEntry(((CityObject) o).getName(), ((CityObject) o).getThumb_file_md5(), ((CityObject) o).getId(), 0);
            } else if (o instanceof ThemePlayObject) {
                addEntry(((ThemePlayObject) o).name, ((ThemePlayObject) o).thumb_file_md5, 0, -1);
            } else if (o instanceof RouteObject) {
                addEntry(((RouteObject) o).getName(), ((RouteObject) o).getThumb_file_md5(), 0, -1);
            }
        }
    }

    /**
     * An entry with a type (0 city, 1 country, 2 scene, 3 spot) opens its detail screen when tapped.
     */
    private void addEntry(final String name, final String image, final int id, final int type) {
        // Only a non-negative type makes the row clickable. The listener captures the four
        // parameters as DetailActivity extras.
        LinearLayout row = new LinearLayout(this);
        if (type >= 0) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("type", type);
                    intent.putExtra("name", name);
                    intent.putExtra("thumb_id", image);
                    startActivity(intent);
                }
            });
        }
        row.setPadding(dp2Px(8), dp2Px(4), dp2Px(8), dp2Px(4));
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is 64 by 48 dp. At density 2.0, dp2Px(64) = (int)(128 + 0.5) = 128 px.
        row.addView(imageView, new LinearLayout.LayoutParams(dp2Px(64), dp2Px(48)));
        TextView nameView = new TextView(this);
        nameView.setText(name);
        nameView.setPadding(dp2Px(8), 0, 0, 0);
        row.addView(nameView);
        ll_sections.addView(row);
        // The load starts after the row is attached. The image key passed here is also sent as the
        // "thumb_id" extra.
        MyApp.getInstance().loadMidImageUnlimted(image, imageView, null);
    }
}
