package com.alnora.hnhs.total.download;

import java.io.Serializable;

/**
 * One tour of the download list (DownloadService.getDownloadList): its data and audio package rows joined.
 */
public class DownloadDataBaseObject implements Serializable {
    public int sort_id;
    public int tour_id;
    public int tour_type;
    public String tour_name;
    public long download_time;
    public boolean isDownloadAudio;
    public int audioDownloadStatus;
    public long audioDownloadLength;
    public boolean isDownloadData;
    public int dataDownloadStatus;
    public long dataDownloadLength;
    public boolean isPause;
}
