// Stand-in for NeuroSky's AlgoSdk: a licence check that accepts no key it cannot verify, profiles in a list, listeners stored.
package com.neurosky.AlgoSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NskAlgoSdk {
    public static final int ERROR_NO_LICENSE = -1;
    public static final int ERROR_INVALID_LICENSE = -2;
    public static final int ERROR_NOT_INITED = -3;

    public interface OnECGAlgoIndexListener {
        void onECGAlgoIndex(int type, int value);
    }

    public interface OnECGHRVFDAlgoIndexListener {
        void onECGHRVFDAlgoIndexListener(float lf, float hf, float lfInPercent, float hfInPercent);
    }

    public interface OnECGHRVTDAlgoIndexListener {
        void onECGHRVTDAlgoIndexListener(float sdnn, float sdsd, float pnn20, float pnn50, float rmssd);
    }

    public interface OnSignalQualityListener {
        void onSignalQuality(int level);

        void onOverallSignalQuality(int level);
    }

    private static final List<NskAlgoProfile> profiles = new ArrayList<NskAlgoProfile>();
    private static final Map<String, byte[]> baselines = new HashMap<String, byte[]>();
    private static int nextUserId = 1;
    private static int activeProfile = -1;

    private OnECGAlgoIndexListener indexListener;
    private OnECGHRVFDAlgoIndexListener hrvfdListener;
    private OnECGHRVTDAlgoIndexListener hrvtdListener;
    private OnSignalQualityListener qualityListener;
    private int sampleRate, baudRate;

    /** Only a licence key issued for the algorithm library is valid; this stand-in can verify none, so it refuses. */
    public static int NskAlgoInit(int algoTypes, String dataPath, String license) {
        if (license == null || license.trim().isEmpty()) {
            return ERROR_NO_LICENSE;
        }
        return ERROR_INVALID_LICENSE;
    }

    public static int NskAlgoUninit() {
        return 0;
    }

    /**
     * Start, stop, data streaming and overall-quality queries return the fixed ERROR_NOT_INITED in
     * this stub. The NeuroSky library runs its ECG algorithms on streamed samples once
     * initialised.
     */
    public static int NskAlgoStart(boolean bBulkMode) {
        return ERROR_NOT_INITED;
    }

    public static int NskAlgoStop() {
        return ERROR_NOT_INITED;
    }

    public static int NskAlgoDataStream(int type, short[] data, int count) {
        return ERROR_NOT_INITED;
    }

    public static NskAlgoProfile[] NskAlgoProfiles() {
        return profiles.toArray(new NskAlgoProfile[0]);
    }

    public void setBaudRate(int sampleRate, int baudRate) {
        this.sampleRate = sampleRate;
        this.baudRate = baudRate;
    }

    public boolean NskAlgoProfileUpdate(NskAlgoProfile profile) {
        NskAlgoProfileDelete(profile.userId);
        if (profile.userId == 0) {
            profile.userId = nextUserId++;
        }
        return profiles.add(profile);
    }

    public boolean NskAlgoProfileDelete(int userId) {
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).userId == userId) {
                profiles.remove(i);
                return true;
            }
        }
        return false;
    }

    public boolean NskAlgoProfileActive(int userId) {
        activeProfile = userId;
        return true;
    }

    public byte[] NskAlgoProfileGetBaseline(int userId, int type) {
        return baselines.get(userId + ":" + type);
    }

    public boolean NskAlgoProfileSetBaseline(int userId, int type, byte[] baseline) {
        baselines.put(userId + ":" + type, baseline);
        return true;
    }

    public int NskAlgoQueryOverallQuality(int type) {
        return ERROR_NOT_INITED;
    }

    /**
     * Every ECG config setter returns a fixed false here and stores nothing.
     */
    public boolean NskAlgoSetECGConfigStress(int percent, int quailflu) {
        return false;
    }

    public boolean NskAlgoSetECGConfigHRV(int minutes) {
        return false;
    }

    public boolean NskAlgoSetECGConfigAfib(float thrAfib) {
        return false;
    }

    public boolean NskAlgoSetECGConfigHeartage(int window) {
        return false;
    }

    public boolean NskAlgoSetECGConfigHRVTD(int sdnnWindow, int totalEnergy) {
        return false;
    }

    public boolean NskAlgoSetECGConfigHRVFD(int lfHfWindow, int totalEnergy) {
        return false;
    }

    /**
     * The four listeners are only stored and never called. No ECG index, HRV or signal-quality
     * callbacks ever arrive, unlike the library, which reports its algorithm results through them.
     */
    public void setOnECGAlgoIndexListener(OnECGAlgoIndexListener listener) {
        indexListener = listener;
    }

    public void setOnECGHRVFDAlgoIndexListener(OnECGHRVFDAlgoIndexListener listener) {
        hrvfdListener = listener;
    }

    public void setOnECGHRVTDAlgoIndexListener(OnECGHRVTDAlgoIndexListener listener) {
        hrvtdListener = listener;
    }

    public void setOnSignalQualityListener(OnSignalQualityListener listener) {
        qualityListener = listener;
    }
}
