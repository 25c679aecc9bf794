package com.alnora.hnhs.data;

/** Number of spots of one spot type ({@code <t id="type">count</t>}); ordered by type. */
public class SpotTypeClass implements Comparable<SpotTypeClass> {
    private int spotType;
    private int spotNumber;

    public int getSpotType() {
        return spotType;
    }

    public void setSpotType(int spotType) {
        this.spotType = spotType;
    }

    public int getSpotNumber() {
        return spotNumber;
    }

    public void setSpotNumber(int spotNumber) {
        this.spotNumber = spotNumber;
    }

    @Override
    public int compareTo(SpotTypeClass another) {
        return spotType < another.spotType ? -1 : (spotType == another.spotType ? 0 : 1);
    }
}
