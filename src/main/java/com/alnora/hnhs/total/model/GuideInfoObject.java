package com.alnora.hnhs.total.model;

import java.io.Serializable;
import java.util.List;

/** One guide section of guide.xml: a title, its type icon id, a link and its guides. */
public class GuideInfoObject implements Serializable {
    private String title;
    private int type_id;
    private String url;
    private List<GuideObject> guide;

    public GuideInfoObject(String title, int type_id, String url, List<GuideObject> guide) {
        this.title = title;
        this.type_id = type_id;
        this.url = url;
        this.guide = guide;
    }

    public String getTitle() {
        return title;
    }

    public int getType_id() {
        return type_id;
    }

    public String getUrl() {
        return url;
    }

    public List<GuideObject> getGuide() {
        return guide;
    }
}
