/*
 * Holds the values that order auto-play candidates. Only distanceRank, dist and tourScore take
 * part in the ordering, while id, name, object type and notification ride along.
 */
package com.alnora.hnhs.rangeaudio;

/**
 * One auto-play candidate, or the record that it was played. The queue plays the smallest first:
 * by distance rank, then distance, then the higher score.
 */
public class PointTag implements Comparable<PointTag> {
    private int tagId;
    private String playName = "";
    private double tourScore;
    private int objectType;
    private int dist;
    private int distanceRank;
    private int notification;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public void setTourScore(double tourScore) {
        this.tourScore = tourScore;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public void setDistanceRank(int distanceRank) {
        this.distanceRank = distanceRank;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    @Override
    public int compareTo(PointTag o) {
        if (distanceRank != o.distanceRank) {
            // Explicit comparisons rather than subtraction keep the sign right for any int values.
            return distanceRank < o.distanceRank ? -1 : 1;
        }
        if (dist != o.dist) {
            // Nearer first: at equal rank, dist 50 sorts before 80.
            return dist < o.dist ? -1 : 1;
        }
        // The arguments are swapped so the higher score sorts first: with equal rank and distance,
        // 5.0 comes before 3.0.
        return Double.compare(o.tourScore, tourScore);
    }
}
