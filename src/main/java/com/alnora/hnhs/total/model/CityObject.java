/*
 * Holds a city's id, name and thumb_file_md5, all set once by the constructor and only read
 * through getters; being Serializable lets it be put into an Intent or Bundle.
 */
package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * A city of the home page ("city" array).
 */
public class CityObject implements Serializable {
    private int id;
    private String name;
    private String thumb_file_md5;

    public CityObject(int id, String name, String thumb_file_md5) {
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
