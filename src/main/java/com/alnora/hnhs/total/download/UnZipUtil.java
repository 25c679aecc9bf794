package com.alnora.hnhs.total.download;

import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.service.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnZipUtil {

    /**
     * Unpacks a finished package named "id_type_datatype.zip" (as DownloadService names it): the data package
     * into the tour's folder, the audio package into the recorded audio folder. The zip is deleted afterwards.
     */
    public static void unZipFiles(File zip, int datatype) {
        String[] parts = zip.getName().replace(".zip", "").split("_");
        int id = Integer.parseInt(parts[0]);
        int type = Integer.parseInt(parts[1]);
        String folder = datatype == DownloadService.DOWNLOAD_TYPE_AUDIO ? DefinitionAdv.getAudioPath() : DataDownTool.getDataBasePath(id, type);
        try {
            InputStream in = new FileInputStream(zip);
            ZipUtil.unzip(in, folder);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        zip.delete();
    }
}
