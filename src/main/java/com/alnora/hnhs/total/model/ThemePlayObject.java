package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * A theme tour of the home page ("subject" array).
 */
public class ThemePlayObject implements Serializable {
    public int id;
    public String name;
    public String thumb_file_md5;
}
