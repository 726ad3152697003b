/*
 * Holds a response with a code, a message, and a data object carrying a view URL string.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

public class EcgResult {
    public String code;
    public String msg;
    public ViewUrl data;

    public static class ViewUrl {
        public String ViewUrl;
    }
}
