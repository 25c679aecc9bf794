package com.alnora.hnhs.happytour.utils;

import com.alnora.hnhs.data.AlikeMarkerObject;
import com.alnora.hnhs.data.Route;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the text and list files of the data packages (formats in the README's data section).
 */
public class FileHandler {

    /** Text of a data file (XMEnDecrypt format), "" when it is missing or unreadable. */
    public static String getFileContent(String path) {
        return read(path, true);
    }

    /** Text of a plain UTF-8 file, "" when it is missing or unreadable. */
    public static String getFileContentNoDecrypt(String path) {
        return read(path, false);
    }

    /** alike.xml: each {@code <Alike>} has latitude, longitude and one {@code <folder>} per spot; null on error. */
    public static List<AlikeMarkerObject> parseAlikeInfo(String path) {
        try {
            NodeList nodes = parse(path).getElementsByTagName("Alike");
            List<AlikeMarkerObject> list = new ArrayList<AlikeMarkerObject>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                AlikeMarkerObject amo = new AlikeMarkerObject();
                amo.setLatitude(Double.parseDouble(text(e, "latitude")));
                amo.setLongitude(Double.parseDouble(text(e, "longitude")));
                NodeList folders = e.getElementsByTagName("folder");
                for (int j = 0; j < folders.getLength(); j++) {
                    amo.getSpotIdList().add(Integer.valueOf(folders.item(j).getTextContent().trim()));
                }
                list.add(amo);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** route.txt: each {@code <Route>} has a {@code <name>}; null on error. */
    public static List<Route> parseRoutesInfoNew(String path) {
        try {
            NodeList nodes = parse(path).getElementsByTagName("Route");
            List<Route> list = new ArrayList<Route>();
            for (int i = 0; i < nodes.getLength(); i++) {
                list.add(new Route(text((Element) nodes.item(i), "name")));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** images.xml: prefix + the text of each {@code <image>}; empty when the file is missing or bad. */
    public static ArrayList<String> parseImages(String xmlPath, String prefix) {
        ArrayList<String> list = new ArrayList<String>();
        if (!new File(xmlPath).exists()) {
            return list;
        }
        try {
            NodeList nodes = parse(xmlPath).getElementsByTagName("image");
            for (int i = 0; i < nodes.getLength(); i++) {
                list.add(prefix + nodes.item(i).getTextContent().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static String read(String path, boolean decrypt) {
        if (!new File(path).exists()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                return Configure.readFile(decrypt ? XMEnDecrypt.XMDecrypt(in) : in, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Document parse(String path) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(XMEnDecrypt.XMDecrypt(path));
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
