package com.alnora.hnhs.total.model;

import java.io.Serializable;

/** One entry of a guide: a title and its text. */
public class Sub implements Serializable {
    private String title;
    private String desc;

    public Sub(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
