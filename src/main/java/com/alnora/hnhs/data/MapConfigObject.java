package com.alnora.hnhs.data;

/** One entry of the asset layout.xml: the zoom range of the object of tour type {@code type} and tour id {@code id}. */
public class MapConfigObject {
    public int type;
    public int id;
    public float minzoom;
    public float maxzoom;

    /** The key the data classes look up: getTourDataId(type, tour id). */
    public int getTourId() {
        return TourDataTool.getTourDataId(type, id);
    }
}
