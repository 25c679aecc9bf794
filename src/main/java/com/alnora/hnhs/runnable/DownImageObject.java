package com.alnora.hnhs.runnable;

/**
 * One image the splash pre-downloads: its URL, its local file and its md5.
 */
public class DownImageObject {
    public String downUrl;
    public String savePath;
    public String md5;
}
