/*
 * Full-screen picture viewer. It reads the md5 list, the starting position and an optional title
 * from the intent, then pages through the pictures with a ViewPager. Each page is an ImageView
 * that shows a default bitmap until loadBigImage delivers the full picture. Every page change
 * rewrites the action bar title through showTitle, which depends on initToolbar having installed
 * the toolbar as the action bar.
 */
package com.alnora.hnhs.total.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.total.MyActivity;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.hnhs.total.imagedownloader.OnImageDownloadedReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-size pictures (Bundle "list", image md5s) paged left and right, starting at "position";
 * the toolbar shows the optional "title" and "n/total".
 */
public class ShowPictureActivity extends MyActivity {

    private List<String> list;
    private String title;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        list = (List<String>) getIntent().getSerializableExtra("list");
        // A missing "list" extra becomes an empty list, so the pager shows no pages instead of
        // failing.
        if (list == null) {
            list = new ArrayList<String>();
        }
        title = getIntent().getStringExtra("title");
        int position = getIntent().getIntExtra("position", 0);
        initToolbar("");
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_pictures);
        viewPager.setAdapter(new PicturePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // The jump to the starting page is not animated. showTitle is called directly because
        // starting at page 0 is no page change, so no page-selected event fires.
        viewPager.setCurrentItem(position, false);
        showTitle(position);
    }

    private void showTitle(int position) {
        // Positions are 0-based and the counter is 1-based. Position 2 of 5 pictures shows "3/5",
        // or "Park 3/5" with the title "Park".
        String count = (position + 1) + "/" + list.size();
        getSupportActionBar().setTitle(title == null || title.length() == 0 ? count : title + " " + count);
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(ShowPictureActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The shared default bitmap fills the page until the real picture arrives.
            imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            final String img = list.get(position);
            imageView.setTag(img);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            MyApp.getInstance().loadBigImage(img, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory) {
                    // The bitmap is set only when it is not null and the view's tag still names
                    // the requested md5. A failed load leaves the default bitmap in place.
                    if (bmp != null && img.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bmp);
                    }
                }

                @Override
                public void onFailed() {
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view. instantiateItem returned the view itself as the page
            // object, which is what isViewFromObject compares.
            container.removeView((View) object);
        }
    }
}
