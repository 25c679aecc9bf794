/*
 * Result of ImageDownloader; isFromMemory is true only for memory cache hits.
 */
package com.alnora.hnhs.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownloadedReturn {
    void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory);

    void onFailed();
}
