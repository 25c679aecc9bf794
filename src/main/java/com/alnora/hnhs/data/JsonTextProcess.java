package com.alnora.hnhs.data;

/** Text clean-up of guide JSON values. */
public class JsonTextProcess {
    /** Turns the line markers of the data files ("#*#", "*=*") into line breaks, as DataLoad.stringFilter does. */
    public static String specialCharParse(String str) {
        return str.replace("#*#", "\r\n").replace("*=*", "\r\n");
    }
}
