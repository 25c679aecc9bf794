/*
 * Immutable holder of one guide: a name, a sort position, a link and its titled entries, all set
 * once by the constructor and read through getters.
 */
package com.alnora.hnhs.total.model;

import java.io.Serializable;
import java.util.List;

/** One guide of a GuideInfoObject, ordered by sort_id, with its entries. */
public class GuideObject implements Serializable {
    private String name;
    private int sort_id;
    private String url;
    private List<Sub> sub;

    public GuideObject(String name, int sort_id, String url, List<Sub> sub) {
        this.name = name;
        this.sort_id = sort_id;
        this.url = url;
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // getSub.
        this.sub = sub;
    }

    public String getName() {
        return name;
    }

    public int getSort_id() {
        return sort_id;
    }

    public String getUrl() {
        return url;
    }

    public List<Sub> getSub() {
        return sub;
    }
}
