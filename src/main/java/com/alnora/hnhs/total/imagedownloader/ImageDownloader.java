/*
 * Every request, by md5, file id or URL, is turned into a server URL and a cache file path by
 * ImageDownloaderClass, then goes to load. load records the path as the view's wanted image,
 * answers from the memory cache when it can, and otherwise starts an ImageDownloaderAsyncTask.
 * That task reads the cache file or downloads it, puts the bitmap back through putBitmap, and
 * checks isWanted before showing it, so only the latest request of a view reaches the screen. The
 * singleton keeps one cache and one wanted map for the whole app.
 */
package com.alnora.hnhs.total.imagedownloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads server images by md5, file id or URL, with a memory cache over the disk cache
 * (ImageDownloaderClass paths). With an ImageView the bitmap is shown there, unless the view has
 * asked for another image since; the callback (may be null) hears onSuccess or onFailed either way.
 */
public class ImageDownloader {

    private static ImageDownloader instance;

    /**
     * The limit is an eighth of the maximum heap, and sizeOf counts each bitmap in bytes, so with
     * a 256 MB heap about 32 MB of bitmaps are kept before the least recently used ones are
     * evicted.
     */
    private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    /** The cache path each view last asked for: a late load of an earlier one is not shown there. */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    /**
     * synchronized so that two threads calling first at the same time cannot make two instances
     * with separate caches.
     */
    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    public void download(int fileId, ImageView imageView, int size) {
        download(fileId, imageView, size, null, true, false);
    }

    public void download(int fileId, ImageView imageView, int size, OnImageDownloadedReturn onImageDownloadedReturn) {
        download(fileId, imageView, size, onImageDownloadedReturn, true, false);
    }

    public void download(String md5, ImageView imageView, int size) {
        download(md5, imageView, size, null, true, false);
    }

    public void download(String md5, ImageView imageView, int size, OnImageDownloadedReturn onImageDownloadedReturn) {
        download(md5, imageView, size, onImageDownloadedReturn, true, false);
    }

    public void download(String md5, ImageView imageView, int size, OnImageDownloadedReturn onImageDownloadedReturn,
                         boolean isUseCache, boolean onlyReadLocalCache) {
        // No request is made for an empty md5; the callback hears onFailed at once.
        if (md5 == null || md5.isEmpty()) {
            failed(onImageDownloadedReturn);
            return;
        }
        load(ImageDownloaderClass.getImageUrl(md5, size), ImageDownloaderClass.getCachePath(md5, size), imageView,
                onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
    }

    public void download(int fileId, ImageView imageView, int size, OnImageDownloadedReturn onImageDownloadedReturn,
                         boolean isUseCache, boolean onlyReadLocalCache) {
        // Negative file ids fail the same way without a request.
        if (fileId < 0) {
            failed(onImageDownloadedReturn);
            return;
        }
        load(ImageDownloaderClass.getImageUrl(fileId, size), ImageDownloaderClass.getCachePath(fileId, size), imageView,
                onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
    }

    public void downloadUseUrl(String url, ImageView imageView, int size, OnImageDownloadedReturn onImageDownloadedReturn,
                               boolean isUseCache, boolean onlyReadLocalCache) {
        load(url, ImageDownloaderClass.getUrlCachePath(url), imageView, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
    }

    /**
     * A view that was never given to load has no entry, so this returns false for it.
     */
    boolean isWanted(ImageView imageView, String cachePath) {
        return cachePath.equals(wanted.get(imageView));
    }

    void putBitmap(String cachePath, Bitmap bitmap) {
        // Called from the task's background thread; LruCache synchronizes its own operations.
        memoryCache.put(cachePath, bitmap);
    }

    private void failed(OnImageDownloadedReturn onImageDownloadedReturn) {
        if (onImageDownloadedReturn != null)
            onImageDownloadedReturn.onFailed();
    }

    private void load(String url, String cachePath, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn,
                      boolean isUseCache, boolean onlyReadLocalCache) {
        // Recorded before the cache lookup, so any earlier load still running for this view will
        // not overwrite the image shown here.
        if (imageView != null)
            wanted.put(imageView, cachePath);
        // With isUseCache false the memory cache is skipped, and the task also ignores the cache
        // file and downloads again.
        Bitmap bitmap = isUseCache ? memoryCache.get(cachePath) : null;
        // A screen may have recycled a cached bitmap (MyActivity.onDestroy): it is loaded again.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (imageView != null)
                imageView.setImageBitmap(bitmap);
            if (onImageDownloadedReturn != null)
                onImageDownloadedReturn.onSuccess(bitmap, imageView, true);
            return;
        }
        // THREAD_POOL_EXECUTOR lets several images load at once instead of one after another on
        // AsyncTask's serial executor.
        new ImageDownloaderAsyncTask(url, cachePath, imageView, onImageDownloadedReturn, isUseCache, onlyReadLocalCache)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
