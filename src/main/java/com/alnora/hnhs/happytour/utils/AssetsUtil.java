/*
 * Gives access to bundled asset images and installs the default marker icons from the assets into
 * the marker folder. The copy loop streams each missing icon in 4096-byte chunks. A failure for
 * one icon is printed, and the loop moves on to the next.
 */
package com.alnora.hnhs.happytour.utils;

import android.graphics.Bitmap;

import com.alnora.hnhs.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Bundled assets. */
public class AssetsUtil {
    /**
     * Each name is both the file under assets img/ and the file name in the marker folder.
     */
    private static final String[] DEFAULT_MARKERS = {"scene", "scene_select", "spot_good", "spot_good_select"};

    public static Bitmap getImageFromAssetsFile(String path) {
        return MyApp.getAssetImage(path);
    }

    /** Copies the default marker icons (assets img/) to DefinitionAdv.getSpotCoodDefPath when missing. */
    public static void checkAssetFileCopy() {
        for (String name : DEFAULT_MARKERS) {
            File target = new File(DefinitionAdv.getSpotCoodDefPath(name));
            if (target.exists()) {
                continue;
            }
            try {
                InputStream in = MyApp.getInstance().getAssets().open("img/" + name);
                OutputStream out = new FileOutputStream(target);
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
