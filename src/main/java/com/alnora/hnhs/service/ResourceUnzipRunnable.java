package com.alnora.hnhs.service;

import com.alnora.hnhs.MyApp;

/**
 * Unpacks the bundled resource.zip and thumb.zip assets in the background.
 */
public class ResourceUnzipRunnable implements Runnable {

    @Override
    public void run() {
        MyApp.resourceUnzip();
        MyApp.thumbUnzip();
    }
}
