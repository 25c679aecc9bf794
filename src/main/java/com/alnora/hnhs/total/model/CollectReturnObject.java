/*
 * Stores all six values given to the constructor, but only complex_id and object_type_id have
 * getters. Together those two name the item, so collect_id, name, thumb_file_md5 and time cannot
 * be read through this class. Nothing changes after construction.
 */
package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * One favourite ("I want to go") as the server records it: the item's type and id.
 */
public class CollectReturnObject implements Serializable {
    private int collect_id;
    private int complex_id;
    private int object_type_id;
    private String name;
    private String thumb_file_md5;
    private String time;

    public CollectReturnObject(int collect_id, int complex_id, int object_type_id, String name,
                               String thumb_file_md5, String time) {
        this.collect_id = collect_id;
        this.complex_id = complex_id;
        this.object_type_id = object_type_id;
        this.name = name;
        this.thumb_file_md5 = thumb_file_md5;
        this.time = time;
    }

    public int getComplex_id() {
        return complex_id;
    }

    public int getObject_type_id() {
        return object_type_id;
    }
}
