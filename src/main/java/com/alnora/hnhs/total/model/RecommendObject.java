package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * A recommended place of the home page ("scene" array); the first one is the current city.
 */
public class RecommendObject implements Serializable {
    public int id;
    public int type;
    public String name;
    public String thumb_file_md5;
}
