/*
 * Binds a list of tour items (name, description, star rating, thumbnail) into RecyclerView cards
 * whose image height follows each picture's aspect ratio. Binding first shows a shared placeholder
 * bitmap and then asks the app-level image loader for the thumbnail; a view tag guards against
 * late results landing in a recycled card. A scroll listener keeps an isScrolling flag and rebinds
 * everything when scrolling stops. A separate path reads a cached thumbnail file or, when idle,
 * fetches it with a background task that writes a temp file, checks it decodes, and renames it
 * into the thumbnail folder.
 */
package com.alnora.hnhs.staggeredview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.CountryObject;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.SceneObject;
import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.MD5Util;
import com.alnora.hnhs.image.ImageDownLoader;
import com.alnora.hnhs.multilist.ScaleImageView;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.hnhs.total.imagedownloader.OnImageDownloadedReturn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class StaggeredGridAdapter extends
        RecyclerView.Adapter<StaggeredGridAdapter.MyViewHolder> {
    /**
     * Read by position in both binding and clicks, so its size must match what the RecyclerView
     * was last told.
     */
    private List<ITourData> sceneList;

    /**
     * Set by MyScrollListener and read only in showImageBitmap, where it blocks new downloads
     * while the list is moving.
     */
    private boolean isScrolling = false;
    /**
     * Placeholder height scaled to the fixed card width; computed once in the constructor.
     */
    private int defaultImageHeight;
    private Bitmap defaultBitmap;


    /**
     * Handed to each holder at creation, so it must be set before holders are created to reach
     * them.
     */
    private OnItemClickListener onItemClickListener;

    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Registers the scroll listener on the given RecyclerView, so the adapter must be built with
     * the view it will be attached to.
     */
    public StaggeredGridAdapter(Context context, final List<ITourData> sceneList,
                                RecyclerView recyclerView) {
        this.sceneList = sceneList;
        recyclerView.addOnScrollListener(new MyScrollListener());
        defaultBitmap = BitmapFactory.decodeResource(MyApp
                .getInstance().getResources(), R.drawable.defaultpicture);
        setHasStableIds(true);
        // Keeps the placeholder's aspect ratio at the card width: a 200x100 placeholder with width
        // 300 gives (100/200)*300 = 150.
        defaultImageHeight = (int) (((float)defaultBitmap.getHeight() / (float)defaultBitmap.getWidth()) * (float)DefinitionAdv.spotshowimgwidth);
    }

    /**
     * Stable ids are the adapter positions, so an item's id changes if the list shifts.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return sceneList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Null entries are skipped and leave whatever the recycled holder showed before.
        final ITourData td = sceneList.get(position);
        if (td != null) {
            // Reset image and size first, so a reused holder never briefly shows the previous
            // item's picture.
            holder.imageView.setImageBitmap(defaultBitmap);
            holder.imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
            holder.imageView.setImageHeight(defaultImageHeight);

            String name = td.getTourName();

            holder.titleView.setText(name);

            String desc = td.getDesc();

            holder.news_context.setText(desc);
            double score = td.getTourScore();
            // Scores are on a 0-100 scale and the bar on 0-5: a score of 90 becomes 4.5 stars.
            if (score > 0) {
                score /= 20.0;
                holder.ratingBar.setRating((float) score);
            } else {
                // When the common score is not positive, fall back to the score field of the
                // concrete type; any other type keeps the original value and so shows 0.
                if (td instanceof SceneObject) {
                    score = ((SceneObject) td).getScene_scroe();
                } else if (td instanceof SpotPlace) {
                    score = ((SpotPlace) td).getScore();
                } else if (td instanceof  CityObject){
                    score = td.getTourScore();
                } else if (td instanceof CountryObject) {
                    score = ((CountryObject) td).getScore_value();
                }
                if (score > 0) {
                    score /= 20.0;
                    holder.ratingBar.setRating((float) score);
                } else {
                    holder.ratingBar.setRating(0);
                }
            }

            //图片加载
            final ScaleImageView imageView = holder.imageView;
            final String thumbID = td.getThumbName();
            // The tag records which thumbnail this view currently wants; the callback compares
            // against it.
            imageView.setTag(thumbID);
            MyApp.getInstance().loadMidImageUnlimted(thumbID,imageView,new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory) {
                    // A load that finishes after the holder was rebound to another item has a
                    // different tag and is dropped.
                    if (bmp!=null && iv.getTag()!=null && iv.getTag().equals(thumbID)) {
                        imageView.setImageBitmap(bmp);
                        imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
                        // Same aspect-ratio rule as the placeholder: a 400x200 bitmap at width 300
                        // gives height 150.
                        imageView.setImageHeight((int)(((float)bmp.getHeight()/(float)bmp.getWidth())*(float)DefinitionAdv.spotshowimgwidth));
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }

    }

    /**
     * Shows a thumbnail from the local file at path if it exists, otherwise shows the placeholder
     * and may start a download.
     */
    private void showImageBitmap(String path, ScaleImageView imageView,
                                 String thumbName) {
        if (new File(path).exists()) {
            try {
                Bitmap bitmap = ImageDownLoader
                        .getShareImageDownLoader().showCacheBitmap(path);
                if (bitmap != null) {
                    int iImgWidth = bitmap.getWidth();
                    int iImgHeight = bitmap.getHeight();
                    imageView
                            .setImageWidth(DefinitionAdv.spotshowimgwidth);
                    // Integer arithmetic multiplies before dividing, so with width 300 and a
                    // 400x200 image the height is 300*200/400 = 150.
                    imageView.setImageHeight(DefinitionAdv.spotshowimgwidth
                            * iImgHeight / iImgWidth);
                    imageView.setImageBitmap(bitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    Bitmap bitmap = ImageDownLoader
                            .getShareImageDownLoader().showCacheBitmap(
                                    path);
                    if (bitmap != null) {
                        int iImgWidth = bitmap.getWidth();
                        int iImgHeight = bitmap.getHeight();
                        imageView
                                .setImageWidth(DefinitionAdv.spotshowimgwidth);
                        imageView.setImageHeight(DefinitionAdv.spotshowimgwidth
                                * iImgHeight / iImgWidth);
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (OutOfMemoryError e1) {
                    System.gc();
                }
            }
        } else {
            // Swaps in the placeholder only when the view has no bitmap or a different one, sized
            // as a square at the card width.
            if (imageView.getBitmap() == null) {
                imageView.setImageBitmap(defaultBitmap);
                imageView
                        .setImageHeight(DefinitionAdv.spotshowimgwidth);
                imageView
                        .setImageWidth(DefinitionAdv.spotshowimgwidth);
            } else if (imageView.getBitmap() != defaultBitmap) {
                imageView.setImageBitmap(defaultBitmap);
                imageView
                        .setImageHeight(DefinitionAdv.spotshowimgwidth);
                imageView
                        .setImageWidth(DefinitionAdv.spotshowimgwidth);
            }
            if (!isScrolling) {
                // Only 32-character thumbnail names lead to a download URL; others just keep the
                // placeholder.
                if (thumbName.length() == 32) {
                    String url = DefinitionAdv.getImageDownloadUrl(
                            thumbName, ImageDownloaderClass.mid);
                    Log.e("test", "从网络加载图片:" + url);

                    DownPicAsyncTask downPicAsyncTask = new DownPicAsyncTask(
                            path, imageView, url, thumbName);
                    downPicAsyncTask.execute();
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.infos_list, null);
        return new MyViewHolder(view, onItemClickListener);
    }

    public static interface OnItemClickListener {
        public void onItemClick(ITourData td, int position);
    }

    public void setOnItemClickListener(
            OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    /**
     * Non-static so that onClick can read the adapter's sceneList.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView titleView;
        public TextView news_context;
        public TextView tv_count;
        public ScaleImageView imageView;
        public RatingBar ratingBar;
        public OnItemClickListener listener;

        public MyViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = (ScaleImageView) itemView.findViewById(R.id.news_pic);
            titleView = (TextView) itemView.findViewById(R.id.news_title);
            news_context = (TextView) itemView.findViewById(R.id.news_context);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition is taken at click time, so the item passed matches what the
                // user sees at that moment.
                listener.onItemClick(sceneList.get(getLayoutPosition()),
                        getLayoutPosition());
            }
        }
    }

    class MyScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 0, 1 and 2 are RecyclerView's idle, dragging and settling states.
            switch (newState) {
                case 0:// SCROLL_STATE_IDLE:停止滚动
                    isScrolling = false;
                    // Rebinding all rows on idle lets cards skipped during scrolling request their
                    // images again.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                case 1:// SCROLL_STATE_DRAGGING:正在被外部拖拽,一般为用户正在用手指滚动
                case 2:// SCROLL_STATE_SETTLING:自动滚动开始
                    isScrolling = true;
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Downloads one image off the UI thread; doInBackground returns 0 when a decodable file was
     * saved and 1 otherwise.
     */
    class DownPicAsyncTask extends AsyncTask<Void, Void, Integer> {
        private ScaleImageView imageView;
        private Bitmap bitmap;
        private String downUrl;
        private String md5;

        public DownPicAsyncTask(String path, ScaleImageView imageView,
                                String downUrl, String md5) {
            this.imageView = imageView;
            this.downUrl = downUrl;
            this.md5 = md5;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            boolean bFlag = false;
            // The temp file is named by the MD5 of the URL, and any leftover file with that name
            // is deleted first.
            String tmpPath = DefinitionAdv.getImageTempPath()
                    + MD5Util.getStringMd5(downUrl);
            // The final file name is the thumbnail name, matching the path showImageBitmap checks
            // for.
            String savePath = DefinitionAdv.getThumbPath() + md5;
            File file = new File(tmpPath);
            try {
                if (file.exists()) {
                    file.delete();
                }
                URL url = new URL(downUrl);
                URLConnection con = url.openConnection();
                InputStream is = con.getInputStream();
                byte[] bs = new byte[1024];
                int len;
                OutputStream os = new FileOutputStream(file);
                // Copies the response in 1 KB chunks until read returns -1 at end of stream.
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                os.close();
                is.close();
                // Only reached when the whole copy completed without an exception.
                bFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bFlag) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the bounds: a positive width and height show the file is a readable
                // image without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tmpPath, options);
                if ((options.outWidth > 0) && (options.outHeight > 0)) {// 下载成功
                    // Renaming after validation means the thumbnail folder only receives files
                    // that decoded.
                    file.renameTo(new File(savePath));
                    // Decoded here on the background thread so onPostExecute only has to display
                    // it.
                    bitmap = ImageDownLoader.getShareImageDownLoader()
                            .showCacheBitmap(savePath);
                    return 0;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread; on failure the placeholder stays in place.
            if (result == 0) {
                if (bitmap != null) {
                    int iImgWidth = bitmap.getWidth();
                    int iImgHeight = bitmap.getHeight();
                    imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
                    imageView.setImageHeight(DefinitionAdv.spotshowimgwidth
                            * iImgHeight / iImgWidth);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
