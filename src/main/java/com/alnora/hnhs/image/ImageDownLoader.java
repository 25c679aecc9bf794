package com.alnora.hnhs.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Shared bitmap cache for local image files, keyed by path.
 */
public class ImageDownLoader {

    private static ImageDownLoader shareImageDownLoader;

    private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static synchronized ImageDownLoader getShareImageDownLoader() {
        if (shareImageDownLoader == null) {
            shareImageDownLoader = new ImageDownLoader();
        }
        return shareImageDownLoader;
    }

    /**
     * The bitmap of a local file, from memory or decoded; null when it cannot be decoded.
     */
    public Bitmap showCacheBitmap(String filePath) {
        Bitmap bitmap = memoryCache.get(filePath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null)
                memoryCache.put(filePath, bitmap);
        }
        return bitmap;
    }
}
