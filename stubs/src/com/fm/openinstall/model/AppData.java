// Stand-in for the OpenInstall SDK: channel and data of an install or wake-up.
package com.fm.openinstall.model;

public class AppData {
    private String channel;
    private String data;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setData(String data) {
        this.data = data;
    }
}
