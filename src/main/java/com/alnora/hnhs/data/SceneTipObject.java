/*
 * Carries a scene tip's id, name and position together with its play status; the position has
 * setters but no getters.
 */
package com.alnora.hnhs.data;

/** A pending "you entered scene X" tip of the auto tour; playStatus 100 = not yet announced. */
public class SceneTipObject {
    private int id;
    private String name;
    private double latitude;
    private double longitude;
    /**
     * Starts at 0, so a new tip is not marked pending until setPlayStatus(100) is called.
     */
    private int playStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }
}
