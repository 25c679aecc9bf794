/*
 * Resolves where each kind of tour data file lives in local storage, and keeps a text cache of
 * downloaded URLs. getDataDownPath picks a file name from the tour type and a data type code. It
 * appends that name to the directory from getDataBasePath, which also creates the directory.
 * getUrlCache and saveUrlCache share one file per URL, named by MD5Util.getStringMd5 of the URL
 * and kept in the image temp directory. A cached entry is served for 20 hours after its last
 * write.
 */
package com.alnora.hnhs.data;

import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class DataDownTool {
    // data type define
    private static String dataType0FileName = "index.xml";
    private static String dataType1SpotFileName = "1.txt";
    private static String dataType2SpotFileName = "2.txt";
    private static String dataType2GuideFileName = "guide.xml";
    private static String dataType3SceneFileName = "route.txt";
    private static String dataType1CityAndSceneFileName = "spot.xml";
    private static String dataTypeAllZipFileName = "all.zip";

    /**
     * Makes getDataDownPath return the base directory alone, with no file name appended.
     */
    public static int data_type_all_zip = 99;
    //country data file type
    public static int data_type_country_index=0;
    /**
     * The data type codes overlap across tour kinds. Code 0 is always the index, while code 1 is
     * the spot list for cities and scenes but the description for spots, so a code only has
     * meaning together with the tour type.
     */
    public static int data_type_country_guide=2;
    //city data file type
    public static int data_type_city_index=0;
    public static int data_type_city_spot=1;
    public static int data_type_city_guide=2;
    //scene data file type
    public static int data_type_scene_index=0;
    public static int data_type_scene_spot=1;
    public static int data_type_scene_guide=2;
    public static int data_type_scene_route=3;
    // spot data file type
    public static  int data_type_spot_index = 0;
    public static  int data_type_spot_desc = 1;
    public static  int data_type_spot_guide = 2; //guide
    public static  int data_type_spot_tts = 3; // tts
    /**
     * 3600 * 20 * 1000 is 72,000,000 ms, which is 20 hours; the int product fits before it is
     * widened to long.
     */
    static long ExpiredTimer =3600*20 * 1000;
    public static String getDataDownPath(int tourId, int tourType, int type) {
        String basePath = getDataBasePath(tourId, tourType);
        String file = "";
        if(type!=data_type_all_zip){
            // Tour type 0 is a city, 1 a country and 2 a scene, and any other value uses the spot
            // names. A code with no match leaves the name empty, so only the base path is
            // returned; type 1 for a country is one such case.
            switch (tourType) {
                case 0:
                    if (type == data_type_city_index) {
                        file = dataType0FileName;
                    } else if (type == data_type_city_spot) {
                        file = dataType1CityAndSceneFileName;
                    } else if (type == data_type_city_guide) {
                        file = dataType2GuideFileName;
                    }
                    break;
                case 1:
                    if (type == data_type_country_index) {
                        file = dataType0FileName;
                    } else if (type == data_type_country_guide) {
                        file = dataType2GuideFileName;
                    }
                    break;
                case 2:
                    if (type == data_type_scene_index) {
                        file = dataType0FileName;
                    } else if (type == data_type_scene_spot) {
                        file = dataType1CityAndSceneFileName;
                    } else if (type == data_type_scene_guide) {
                        file = dataType2GuideFileName;
                    } else if (type == data_type_scene_route) {
                        // Route files exist only for scenes: tourType 2 with type 3 gives the base
                        // path plus route.txt.
                        file = dataType3SceneFileName;
                    }
                    break;
                default:
                    if (type == data_type_spot_index) {
                        file = dataType0FileName;
                    } else if (type == data_type_spot_desc) {
                        file = dataType1SpotFileName;
                    } else if (type == data_type_spot_guide) {
                        file = dataType2GuideFileName;
                    } else if (type == data_type_spot_tts) {
                        file = dataType2SpotFileName;
                    }
                    break;
            }
        }
        return basePath + file;
    }

    public static String getDataBasePath(int tourId, int tourType) {
        String basePath ;
        switch (tourType) {
            case 2:
                basePath = DefinitionAdv.getScenePath(tourId);
                break;
            case 0:
                basePath = DefinitionAdv.getCityPath(tourId);
                break;
            case 1:
                basePath = DefinitionAdv.getCountryPath(tourId);
                break;
            // Type 100 gets the continent directory here, while getDataDownPath falls into its
            // default branch for it and uses the spot file names.
            case 100:
                basePath = DefinitionAdv.getContinentPath(tourId);
                break;
            default:
                // Any other type is a spot, whose directory is looked up by the id converted to a
                // string.
                basePath = DefinitionAdv.getSpotPath("" + tourId);
                break;
        }
        // Runs on every call; its result is ignored, and a directory that already exists is left
        // as it is.
        new File(basePath).mkdirs();
        return basePath;
    }



    public static String getUrlCache(String downloadUrl) {
        String tempFileName = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downloadUrl);
        File tempFile = new File(tempFileName);
        StringBuffer sb = new StringBuffer();
        // A missing file, or one at least 20 hours old, returns null, meaning there is no usable
        // cache entry.
        if (!tempFile.exists()) {
            return null;
        }
        long tempFileTimer = System.currentTimeMillis() - tempFile.lastModified();
        if (tempFileTimer >= ExpiredTimer) {
            return null;
        }
        FileInputStream in = null;
        InputStreamReader inr = null;
        try {
            in = new FileInputStream(tempFileName);
            inr = new InputStreamReader(in, "UTF-8");
            BufferedReader reader = new BufferedReader(inr);
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a CR LF pair appended, so the result always ends with a line
                // break and LF-only files come back with CR LF endings.
                sb.append(line + "\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inr) {
                try {
                    inr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writing refreshes the file's modification time, which restarts its 20-hour lifetime.
     * Failures are printed, and a partly written file is deleted so that it is not served.
     */
    public static void saveUrlCache(String downloadUrl, String xml) {
        String tempFileName = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downloadUrl);
        File tempFile = new File(tempFileName);
        if (tempFile.exists()) {
            // Removing the old file first means a failed write leaves no entry at all, since the
            // catch below also deletes any partial file.
            tempFile.delete();
        }
        FileOutputStream outStream = null;
        OutputStreamWriter writer = null;
        try {
            outStream = new FileOutputStream(tempFileName);
            // UTF-8 matches the decoding that getUrlCache uses when it reads the file back.
            writer = new OutputStreamWriter(outStream, "UTF-8");
            writer.write(xml);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            tempFile.delete();
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
