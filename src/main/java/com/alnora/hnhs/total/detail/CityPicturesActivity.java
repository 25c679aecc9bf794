/*
 * Shows every image of a city, country, scene or spot place as a two-column grid of cards; the
 * type extra (0 to 3) picks the kind and the id picks the item. CityPicturesAdapter puts a default
 * bitmap in each cell and replaces it when MyApp's big-image loader calls back for the URL still
 * tagged on that view. Tapping a cell opens ShowPictureActivity with the tapped position and the
 * whole list. initData must run before prepareRecyclerView because the adapter is built from
 * imgList.
 */
package com.alnora.hnhs.total.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.CountryObject;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.data.SceneObject;
import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.total.MyActivity;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.hnhs.total.imagedownloader.OnImageDownloadedReturn;

import java.io.Serializable;
import java.util.List;

public class CityPicturesActivity extends MyActivity {

    private List<String> imgList;
    private int type, id;

    private CityPicturesAdapter cityPicturesAdapter;

    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initData();
        initView();
        prepareRecyclerView();
    }

    private void initData() {
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);
        type = intent.getIntExtra("type", -1);
        // An id of -1 means the extra was missing. finish() only schedules the close, so onCreate
        // still goes on to build the views.
        if (id == -1) {
            finish();
        } else {
            if (type == 0) {
                CityObject cityObject = DataLoad.loadCityObject(id);
                imgList = cityObject.getImages();
            } else if (type == 1) {
                CountryObject countryObject = DataLoad.loadCountryObject(id);
                imgList = countryObject.getImages();
            } else if (type == 2) {
                SceneObject sceneObject = DataLoad.loadSceneObject(id);
                imgList = sceneObject.getImages();
            } else if (type == 3) {
                SpotPlace spotPlace = DataLoad.loadSpotPlace(id);
                imgList = spotPlace.getSpotImageList();
            }
            // Any type other than 0 to 3 leaves imgList null, as does a loaded object that returns
            // no images, and either case finishes the activity.
            if (imgList == null) {
                finish();
            }
        }
    }

    private void initView() {
        LinearLayout rootView = new LinearLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        rootView.setOrientation(LinearLayout.VERTICAL);

        // The toolbar is inflated without a parent and added to the vertical root first, so it
        // sits above the grid.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        rootView.addView(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle(getString(R.string.city_pic));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams linearLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(linearLayoutLP);
        // Two columns match the adapter's cell width of half the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        rootView.addView(recyclerView);

        setContentView(rootView);
    }

    private void prepareRecyclerView() {
        cityPicturesAdapter = new CityPicturesAdapter(imgList);
        recyclerView.setAdapter(cityPicturesAdapter);
    }

    /**
     * Binds image URLs to fixed-size card cells. Each cell is an ImageView under a clickable
     * overlay View, and the view holder finds both again by tag.
     */
    public class CityPicturesAdapter extends RecyclerView.Adapter<CityPicturesAdapter.CityPicturesViewHolder> {
        private List<String> imgs;
        private int viewWidth, viewHeight;

        public CityPicturesAdapter(List<String> imgs) {
            this.imgs = imgs;
            // The stable ids are just positions (see getItemId), so an item's id changes if the
            // list order changes.
            setHasStableIds(true);
            viewWidth = screenWidth() / 2;
            // Cells are half the screen wide with a 4:3 aspect ratio; for example, a screen width
            // of 1080 gives 540 by 405. Margins of dp2Px(4) are added outside this size.
            viewHeight = (int) ((float) viewWidth * 3.0 / 4.0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return imgs.size();
        }

        @Override
        public void onBindViewHolder(CityPicturesViewHolder holder, int position) {
            final ImageView imageView = holder.imageView;
            // The placeholder is set first, so a recycled cell does not keep showing the previous
            // row's picture while the new one loads.
            imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            final String img = imgs.get(position);
            // The URL tag lets the callback tell whether this view has since been rebound to
            // another position.
            imageView.setTag(img);
            MyApp.getInstance().loadBigImage(img, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory) {
                    // A bitmap is shown and added to bmps only if the view still carries the URL
                    // it was loaded for. A late result for a recycled cell is dropped.
                    if (imageView.equals(iv) && iv.getTag() != null && iv.getTag().equals(img)) {
                        imageView.setImageBitmap(bmp);
                        bmps.add(bmp);
                    }
                }

                @Override
                public void onFailed() {
                    // On failure the placeholder bitmap is set again.
                    imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
                }
            });
        }

        @Override
        public CityPicturesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cardView = new CardView(parent.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            int dp4 = dp2Px(4);
            lp.bottomMargin = dp4;
            lp.topMargin = dp4;
            lp.leftMargin = dp4;
            lp.rightMargin = dp4;
            cardView.setLayoutParams(lp);
            cardView.setCardElevation(4);
            cardView.setRadius(2);

            ImageView imageView = new ImageView(parent.getContext());
            FrameLayout.LayoutParams iv_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(iv_lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("iv");
            cardView.addView(imageView);

            // A transparent overlay View above the image takes the clicks and shows the theme's
            // selectableItemBackground press feedback. If resolving that attribute throws, the
            // overlay stays clickable but has no background.
            View view = new View(parent.getContext());
            FrameLayout.LayoutParams view_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(view_lp);
            view.setTag("view");
            view.setClickable(true);
            try {
                TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                view.setBackgroundResource(outValue.resourceId);
            } catch (Exception e) {
            }
            cardView.addView(view);

            return new CityPicturesViewHolder(cardView);
        }

        public class CityPicturesViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private View view;

            public CityPicturesViewHolder(View itemView) {
                super(itemView);
                // Views are found by the tags "iv" and "view" given in onCreateViewHolder. This
                // happens before onBindViewHolder overwrites the image's tag with its URL.
                imageView = (ImageView) itemView.findViewWithTag("iv");
                view = itemView.findViewWithTag("view");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getLayoutPosition gives the position as currently laid out, which is
                        // used as the index into imgList for the viewer.
                        press(getLayoutPosition());
                    }
                });
            }
        }
    }

    private void press(int position) {
        Intent intent = new Intent(this, ShowPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // The cast needs imgList's actual List class to be Serializable, otherwise it throws
        // ClassCastException. The viewer receives the list under "list" and the start index under
        // "position".
        bundle.putSerializable("list", (Serializable) imgList);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
