/*
 * Immutable route line entry: the constructor fixes the id, name and thumbnail hash, and only
 * getters read them.
 */
package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * A route line of the home page ("routeline" array).
 */
public class RouteObject implements Serializable {
    private int id;
    private String name;
    private String thumb_file_md5;

    public RouteObject(int id, String name, String thumb_file_md5) {
        this.id = id;
        this.name = name;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb_file_md5() {
        return thumb_file_md5;
    }
}
