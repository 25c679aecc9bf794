package com.alnora.hnhs.data;

import java.io.Serializable;

/** A recommended child object shown on a detail page (a {@code <Spot>} of an index file). */
public class HotSpot implements Serializable {
    public String name;
    public int complex_id;
    public int object_type_id;
    public int collect_num;
    public int score_value;
    public int thumb_image_file_id;
    public String thumb_image_file_md5;
}
