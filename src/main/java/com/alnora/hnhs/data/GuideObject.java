package com.alnora.hnhs.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A guide topic with its entries, each a map with the keys "title" and "desc". */
public class GuideObject implements Serializable {
    private String name;
    private List<Map<String, String>> subList;

    public GuideObject(String name, List<Map<String, String>> subList) {
        this.name = name;
        this.subList = subList;
    }

    public String getName() {
        return name;
    }

    public List<Map<String, String>> getSubList() {
        return subList;
    }
}
