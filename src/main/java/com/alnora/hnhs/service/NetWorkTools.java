package com.alnora.hnhs.service;

import com.alnora.hnhs.total.network.ConnectServerObject;

/**
 * URLs of the tour server, derived from ConnectServerObject.BASE_URL.
 */
public class NetWorkTools {

    public static String getShareUrl() {
        return ConnectServerObject.BASE_URL;
    }

    // A data package of one object: id, type (0 city, 1 country, 2 scene, 3 spot), data type.
    public static String getDataUrl() {
        return ConnectServerObject.BASE_URL + "tour/data?id=%d&type=%d&datatype=%d";
    }
}
