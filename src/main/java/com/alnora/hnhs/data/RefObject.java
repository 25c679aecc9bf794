package com.alnora.hnhs.data;

import java.io.Serializable;

/** A reference link ({@code <url name type>}) of a tour object. */
public class RefObject implements Serializable {
    public String name;
    public String url;
    public int type;
}
