package com.alnora.hnhs.total.imagedownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.total.network.ConnectServerObject;

import java.io.File;

/**
 * Loads one image off the UI thread: from its cache file, else (unless only the local cache may
 * be read) from the server into that file; then shows it, unless the view has asked for another
 * image since, and reports on the UI thread.
 */
public class ImageDownloaderAsyncTask extends AsyncTask<Void, Integer, Bitmap> {

    public static Bitmap default_bmp = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.defaultpicture);

    private String url, cachePath;
    private ImageView imageView;
    private OnImageDownloadedReturn onImageDownloadedReturn;
    private boolean isUseCache, onlyReadLocalCache;

    public ImageDownloaderAsyncTask(String url, String cachePath, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn,
                                    boolean isUseCache, boolean onlyReadLocalCache) {
        this.url = url;
        this.cachePath = cachePath;
        this.imageView = imageView;
        this.onImageDownloadedReturn = onImageDownloadedReturn;
        this.isUseCache = isUseCache;
        this.onlyReadLocalCache = onlyReadLocalCache;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        boolean have = isUseCache && new File(cachePath).isFile();
        if (!have && !onlyReadLocalCache) {
            have = ConnectServerObject.downloadFile(url, cachePath);
        }
        Bitmap bitmap = have ? BitmapFactory.decodeFile(cachePath) : null;
        if (bitmap != null) {
            ImageDownloader.getInstance().putBitmap(cachePath, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            if (onImageDownloadedReturn != null)
                onImageDownloadedReturn.onFailed();
            return;
        }
        if (imageView != null && ImageDownloader.getInstance().isWanted(imageView, cachePath))
            imageView.setImageBitmap(bitmap);
        if (onImageDownloadedReturn != null)
            onImageDownloadedReturn.onSuccess(bitmap, imageView, false);
    }
}
