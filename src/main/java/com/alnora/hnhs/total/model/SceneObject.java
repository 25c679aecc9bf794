package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * A scene entry of the home lists (the splash reads its thumbnail).
 */
public class SceneObject implements Serializable {
    private String thumb_file_md5;

    public String getThumb_file_md5() {
        return thumb_file_md5;
    }
}
