/*
 * Maps an image key and size to a server URL (BASE_URL plus tour/image) and to a cache file path,
 * which ImageDownloader and its task use as file and memory cache key. DownloadMidPicture is a
 * blocking download that reuses an existing cache file without any request, so it belongs on a
 * background thread.
 */
package com.alnora.hnhs.total.imagedownloader;

import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.MD5Util;
import com.alnora.hnhs.total.network.ConnectServerObject;

import java.io.File;

/**
 * Server image sizes, their URLs and local cache files, and a blocking download.
 */
public class ImageDownloaderClass {
    /**
     * Sent to the server as the size parameter and also part of the cache file names.
     */
    public static final int big = 1;
    public static final int mid = 2;

    public static String getImageUrl(String md5, int size) {
        return ConnectServerObject.BASE_URL + "tour/image?md5=" + md5 + "&size=" + size;
    }

    public static String getImageUrl(int fileId, int size) {
        return ConnectServerObject.BASE_URL + "tour/image?id=" + fileId + "&size=" + size;
    }

    /**
     * Mid images by md5 are kept as thumbnails (getThumbPath() + md5), where the data classes look.
     */
    public static String getCachePath(String md5, int size) {
        // Example: size mid gives getThumbPath() + md5, while size big gives getThumbPath() + "1_"
        // + md5.
        return DefinitionAdv.getThumbPath() + (size == mid ? "" : size + "_") + md5;
    }

    public static String getCachePath(int fileId, int size) {
        // Example: size 2 and fileId 7 give getThumbPath() + "id2_7"; the "id" prefix keeps these
        // apart from md5 names.
        return DefinitionAdv.getThumbPath() + "id" + size + "_" + fileId;
    }

    public static String getUrlCachePath(String url) {
        // URLs are hashed to get a safe file name of fixed length.
        return DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(url);
    }

    public ImageDownloadStatus DownloadMidPicture(String md5) {
        String path = getCachePath(md5, mid);
        if (new File(path).isFile() || ConnectServerObject.downloadFile(getImageUrl(md5, mid), path)) {
            return new ImageDownloadStatus(ImageDownloadStatus.STATUS_OK, new File(path));
        }
        return new ImageDownloadStatus(ImageDownloadStatus.STATUS_FAILED, null);
    }
}
