/*
 * Fetches weather for a location from the sync server and writes it to the connected band.
 * downloadAndSave2Device checks network and Bluetooth, then on a background task builds a request
 * body with lat and lon and runs the SyncTemplate sync against "/weather". The response's
 * "weather" object is turned into a WeatherInfo and sent with writeCmdOfWeather, but only while
 * the band is still connected.
 */
package com.jaltatec.blesports.hband.setting.device;

import bolts.Task;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.zhy.L;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather extends SyncTemplate {
    /**
     * Request body returned unchanged by getUpData.
     */
    private JSONObject upData;

    public Weather(JSONObject upData) {
        super();
        this.upData = upData;
    }

    @Override public void saveDownData(JSONObject newJson) throws JSONException {
        // The connection is checked again because it may have dropped while the request was
        // running.
        if(BleSportsApplication.getInstance().isBleConnected()) {
            // org.json's getJSONObject and getInt throw JSONException if a key is missing or not
            // an int, so a partial response sends nothing to the device.
            JSONObject weather = newJson.getJSONObject("weather");

            WeatherInfo info = new WeatherInfo();
            info.type = weather.getInt("type");
            info.temp = weather.getInt("temp");
            info.max_temp = weather.getInt("max_temp");
            info.min_temp = weather.getInt("min_temp");
            info.pm25 = weather.getInt("pm25");

            BlePedoOperation.getInstance().writeCmdOfWeather(info);
        }
    }

    @Override protected void saveDownDataNoServer() {
    }

    @Override public JSONObject getUpData() throws JSONException {
        return upData;
    }

    @Override public String getSyncUri() {
        return "/weather";
    }

    public static void downloadAndSave2Device(double latitude, double longitude) {
        // Both checks happen on the caller's thread before any background work. With no network or
        // no band connected, nothing is requested.
        if(!Network.isConnected(BleSportsApplication.getInstance())) return;
        if(!BleSportsApplication.getInstance().isBleConnected()) return;

        // The Integer result is only logged. Failures are printed inside the task and never thrown
        // to the caller.
        Task.callInBackground(new Callable<Integer>() {
            @Override public Integer call() throws Exception {
                // result reported when the sync throws
                int result = SYNC_FAILED;
                try {
                    JSONObject json = new JSONObject();
                    json.put("lat", latitude);
                    json.put("lon", longitude);
                    Weather weather = new Weather(json);
                    result = weather.sync();
                    if(L.isDebug) L.d("get weather result=%d", result);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    /**
     * Plain holder for the five integers read from the response and passed to the band's weather
     * command.
     */
    public static class WeatherInfo {
        public int type;
        public int temp;
        public int max_temp;
        public int min_temp;
        public int pm25;
    }
}
