package com.alnora.hnhs.total.model;

import java.io.Serializable;
import java.util.List;

/**
 * An offline package of a city or scene: byte sizes of its data and audio parts, and its sub
 * packages (empty when it is a single package).
 */
public class DownloadDataPackageObject implements Serializable {
    private int id;
    private int type;
    private String name;
    private long datasize;
    private long audiosize;
    private List<DownloadDataPackageObject> sub;

    public DownloadDataPackageObject(int id, int type, String name, long datasize, long audiosize,
                                     List<DownloadDataPackageObject> sub) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.datasize = datasize;
        this.audiosize = audiosize;
        this.sub = sub;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getDatasize() {
        return datasize;
    }

    public long getAudiosize() {
        return audiosize;
    }

    public List<DownloadDataPackageObject> getSub() {
        return sub;
    }
}
