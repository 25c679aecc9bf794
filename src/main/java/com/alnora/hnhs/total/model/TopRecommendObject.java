package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * A banner of the home page ("home" array of the home data).
 */
public class TopRecommendObject implements Serializable {
    public int id;
    public int type;
    public String name;
    public String image;
}
