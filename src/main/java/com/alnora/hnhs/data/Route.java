package com.alnora.hnhs.data;

/** A recommended route of a scene (route.txt), shown when the map zoom passes minZoom. */
public class Route {
    private String name;
    private int id;
    private float minZoom;

    public Route(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }
}
