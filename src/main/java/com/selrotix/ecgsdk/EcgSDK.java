/*
 * Wraps the NskAlgoSdk library in static calls that take device packets and report ECG results
 * through listeners. init must come first. It reads a license key from the license.txt asset,
 * starts the library, replaces the stored profiles with one built from the caller's profile and
 * restores a saved baseline. After that, the listener setters wrap the caller's callbacks, start
 * begins a run, and addRawData sends each packet either to the touch listener or through
 * ECG.decry_calc into the sample stream.
 */
package com.selrotix.ecgsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.neurosky.AlgoSdk.NskAlgoProfile;
import com.neurosky.AlgoSdk.NskAlgoSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EcgSDK {
    /**
     * Type codes that reach onECGAlgoIndex; the wrapper built in setOnECGAlgoIndexListener passes
     * on every code except 13, which it handles itself.
     */
    public static final int ALGO_ECG_VALUE_TYPE_HR = 1;  //实时心率
    public static final int ALGO_ECG_VALUE_TYPE_ROBUST_HR = 2;   //稳定心率
    public static final int ALGO_ECG_VALUE_TYPE_MOOD = 3;  //心情值
    public static final int ALGO_ECG_VALUE_TYPE_R2R = 4;  //两个R-R间间距时长
    public static final int ALGO_ECG_VALUE_TYPE_HRV = 5;   //心率变异性
    public static final int ALGO_ECG_VALUE_TYPE_HEARTAGE = 6;   //心脏年龄
    public static final int ALGO_ECG_VALUE_TYPE_AFIB = 7;      //房颤指数
    public static final int ALGO_ECG_VALUE_TYPE_RDETECTED = 8;  //R波检测指示
    public static final int ALGO_ECG_VALUE_TYPE_SMOOTH = 9;  //平滑ecg波形
    public static final int ALGO_ECG_VALUE_TYPE_STRESS = 10;  //压力值
    public static final int ALGO_ECG_VALUE_TYPE_HEARTBEAT = 11; //心率值(ecg心跳)
    public static final int ALGO_ECG_VALUE_TYPE_RESPIRATORY_RATE = 12; //呼吸率
    public static final int ALGO_ECG_TYPE_UNKNOWN = 0xFF; //unknown ,for android

    /**
     * All state is static, so there is one session per process: init sets mCtx, nskAlgoSdk,
     * activeProfile and bInited, and unInit resets bInited, nskAlgoSdk and touchListener.
     */
    private static Context mCtx;
    private static NskAlgoSdk nskAlgoSdk;
    private static int activeProfile;
    private static boolean bInited = false;
    private static OnTouchListener touchListener = null;
    private static boolean isSampleRateSeted;

    public interface OnECGAlgoIndexListener {
        /**
         * Called when ecg algo index is calculated.
         *
         * @param type  The type of algo index
         * @param value The value of algo index
         */
        void onECGAlgoIndex(int type, int value);
    }

    /**
     * Unlike the other setters this one needs no init; addRawData reads the listener directly, and
     * unInit sets it back to null.
     */
    public static void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public static void setOnECGAlgoIndexListener(final OnECGAlgoIndexListener listener) {
        // Before a successful init these setters register nothing. init creates a fresh nskAlgoSdk
        // and registers no listeners on it itself, so call these setters after init.
        if (!sdkInited()) {
            return;
        }
        nskAlgoSdk.setOnECGAlgoIndexListener(new NskAlgoSdk.OnECGAlgoIndexListener() {
            @Override
            public void onECGAlgoIndex(int type, int value) {
                // Code 13 is not passed to the caller. Instead it saves the active profile's
                // baseline to the default SharedPreferences under "ecgbaseline" as Arrays.toString
                // text such as "[1, -2, 3]", which init parses back on the next start-up.
                if (type == 13) {
                    // Persist the baseline of the active profile
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCtx).edit();
                    // 0x10000 is the same argument init passes to NskAlgoProfileSetBaseline when
                    // it restores this value.
                    byte[] buf = nskAlgoSdk.NskAlgoProfileGetBaseline(activeProfile, 0x10000);
                    editor.putString("ecgbaseline", Arrays.toString(buf));
                    // commit writes synchronously, so the baseline is stored before the callback
                    // returns.
                    editor.commit();
                } else {
                    listener.onECGAlgoIndex(type, value);
                }
            }
        });
    }

    public static void setOnECGHRVFDAlgoIndexListener(final OnECGHRVFDAlgoIndexListener listener) {
        if (!sdkInited()) {
            return;
        }
        nskAlgoSdk.setOnECGHRVFDAlgoIndexListener(new NskAlgoSdk.OnECGHRVFDAlgoIndexListener() {
            @Override
            public void onECGHRVFDAlgoIndexListener(float lf, float hf, float lfInPercent, float hfInPercent) {
                // The HRV and signal-quality wrappers pass the library's values on unchanged.
                listener.onECGHRVFDAlgoIndexListener(lf, hf, lfInPercent, hfInPercent);
            }
        });

    }

    public static void setOnECGHRVTDAlgoIndexListener(final OnECGHRVTDAlgoIndexListener listener) {
        if (!sdkInited()) {
            return;
        }
        nskAlgoSdk.setOnECGHRVTDAlgoIndexListener(new NskAlgoSdk.OnECGHRVTDAlgoIndexListener() {
            @Override
            public void onECGHRVTDAlgoIndexListener(float sdnn, float sdsd, float pnn20, float pnn50, float rmssd) {
                listener.onECGHRVTDAlgoIndexListener(sdnn, sdsd, pnn20, pnn50, rmssd);
            }
        });
    }

    public static void setOnSignalQualityListener(final OnSignalQualityListener listener) {
        if (!sdkInited()) {
            return;
        }
        nskAlgoSdk.setOnSignalQualityListener(new NskAlgoSdk.OnSignalQualityListener() {
            @Override
            public void onSignalQuality(int index) {
                listener.onSignalQuality(index);
            }

            @Override
            public void onOverallSignalQuality(int index) {
                listener.onOverallSignalQuality(index);
            }
        });
    }

    public static void start() {
        // Resets isSampleRateSeted for the new run and then starts the library; it does not check
        // that init has succeeded.
        isSampleRateSeted = false;
        NskAlgoSdk.NskAlgoStart(false);

    }

    public static void stop() {
        NskAlgoSdk.NskAlgoStop();
    }

    public static void addRawData(byte[] rawData) {

        // A third byte of 0x06 marks a touch packet rather than samples. A fifth byte of 0xC8
        // (200) means touched, and then 200 is also streamed under code 7. If a touch listener is
        // set, it hears true or false for each such packet.
        if (rawData[2] == 0x06) {
            boolean touched = false;
            if (rawData[4] == (byte) 0xC8) {
                touched = true;
                NskAlgoSdk.NskAlgoDataStream(7, new short[]{200}, 1);
            }
            if (touchListener != null) {
                touchListener.onTouchState(touched);
            }
        } else {

            // Any other packet goes through ECG.decry_calc. Its output is read as two-byte
            // samples, high byte first and sign-extended, and each sample is streamed alone under
            // code 6; for example, bytes 0x01 0x02 give 258.
            byte[] out = ECG.decry_calc(rawData);
            for (int i = 0; i < out.length; i += 2) {
                short s = (short) ByteUtil.unsignedToSigned((short) ByteUtil.getUIntLessEndian(out[i + 1], out[i]), 16);
                NskAlgoSdk.NskAlgoDataStream(6, new short[]{s}, 1);
                // When the first byte is 0xAB every sample is streamed twice, the same doubling
                // that ECG.dataFrom applies.
                if (rawData[0] == (byte) 0xAB) {
                    NskAlgoSdk.NskAlgoDataStream(6, new short[]{s}, 1);
                }
            }

        }
    }

    public static void unInit() {
        // After this, the listener setters return early until init runs again, and
        // queryOverallQuality or the setECGConfig methods throw NullPointerException.
        NskAlgoSdk.NskAlgoUninit();
        bInited = false;
        nskAlgoSdk = null;
        touchListener = null;
    }

    /**
     * 初始化 EcgSDK 库。 必须调用。
     */
    public static void init(Context ctx, Profile profile) {

        // mCtx is kept so that the baseline-saving callback can reach SharedPreferences later.
        mCtx = ctx;
        AssetManager mgr = ctx.getAssets();
        String lic = "";
        try {
            // Looks for a line like license key="..."; the key is then cut from 13 characters
            // after the line's start to one before its end, so the line must begin with that
            // prefix and end with the closing quote.
            Pattern pKey = Pattern.compile("license key=" + '"' + "(.+?)" + '"');
            InputStream is = mgr.open("license.txt");
            BufferedReader belicense = null;
            String Key = null;
            ArrayList<String> DeviceList = new ArrayList<String>();
            Matcher mKey;

            try {
                belicense = new BufferedReader(new InputStreamReader(is));
                // Reading stops at the first match, at end of file or at the first empty line,
                // whichever comes first, so a key after an empty line is never read.
                while ((Key = belicense.readLine()) != null && !Key.isEmpty()) {

                    mKey = pKey.matcher(Key);
                    if (mKey.find()) {
                        Key = Key.substring(mKey.regionStart() + 13, mKey.regionEnd() - 1);
                        lic = Key;
                        break;
                    }
                }

            } catch (IOException ie) {

            }
            // A missing asset or read error is swallowed and init carries on; whether the library
            // accepts the resulting key shows only in NskAlgoInit's return code.
            is.close();
        } catch (IOException e) {
        }

        nskAlgoSdk = new NskAlgoSdk();

        int ret;

        // A repeated init first shuts down the previous session, so init may be called more than
        // once.
        if (bInited) {
            NskAlgoSdk.NskAlgoUninit();
            bInited = false;
        }

        // Passes the path of the app's private files directory and the license text; only a return
        // of 0 marks the SDK as initialized.
        ret = NskAlgoSdk.NskAlgoInit(58654720, ctx.getFilesDir().getAbsolutePath(), lic);

        if (ret == 0) {
            bInited = true;
            L.i("ECG SDK has been initialized successfully");
            nskAlgoSdk.setBaudRate(6, 3);

            // Clear all user profile
            NskAlgoProfile[] arrayPro = nskAlgoSdk.NskAlgoProfiles();
            // Every stored profile is deleted first, and a new one is created below only if the
            // library then reports none left.
            for (int i = 0; i < arrayPro.length; i++) {
                nskAlgoSdk.NskAlgoProfileDelete(arrayPro[i].userId);
            }

            if (NskAlgoSdk.NskAlgoProfiles().length == 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    String startDateStr = profile.dob;
                    // dob must match yyyy-MM-dd, though the lenient parser also takes a one-digit
                    // month or day. On a ParseException no profile is created or activated, yet
                    // the SDK stays initialized.
                    Date sDate = sdf.parse(startDateStr);

                    NskAlgoProfile algoProfile = new NskAlgoProfile();
                    algoProfile.name = profile.name;
                    algoProfile.height = profile.height;
                    algoProfile.weight = profile.weight;
                    algoProfile.gender = profile.gender;
                    algoProfile.dob = sDate;
                    nskAlgoSdk.NskAlgoProfileUpdate(algoProfile);
                    arrayPro = nskAlgoSdk.NskAlgoProfiles();
                    if (arrayPro.length > 0) {
                        // The first profile listed after the update becomes active and is kept in
                        // activeProfile for the baseline save.
                        activeProfile = arrayPro[0].userId;
                        nskAlgoSdk.NskAlgoProfileActive(activeProfile);
                        String baselinestr = PreferenceManager.getDefaultSharedPreferences(ctx)
                                .getString("ecgbaseline", null);
                        if (baselinestr != null) {
                            // Restore the baseline saved by Arrays.toString
                            String[] tmp = baselinestr.substring(1, baselinestr.length() - 1).split(", ");
                            byte[] baseline = new byte[tmp.length];
                            for (int i = 0; i < tmp.length; ++i) {
                                baseline[i] = Byte.parseByte(tmp[i]);
                            }
                            nskAlgoSdk.NskAlgoProfileSetBaseline(activeProfile, 0x10000, baseline);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bInited = false;
            // bInited stays false, so the listener setters register nothing until a later init
            // succeeds.
            L.e("Failed to initialize the SDK, code = " + String.valueOf(ret));
        }
    }

    public static void queryOverallQuality() {
        // Like the setECGConfig methods, this uses nskAlgoSdk with no init check and throws
        // NullPointerException while it is null.
        nskAlgoSdk.NskAlgoQueryOverallQuality(6);
    }

    private static boolean sdkInited() {
        // Guard shared by the listener setters: it returns the flag and calls L.w when the flag is
        // false.
        if (!bInited) {
            L.w("Must call EcgSDK.init() first.");
        }
        return bInited;
    }

    public interface OnSignalQualityListener {
        void onSignalQuality(int index);

        void onOverallSignalQuality(int index);
    }

    public interface OnECGHRVFDAlgoIndexListener {
        void onECGHRVFDAlgoIndexListener(float lf,
                                         float hf,
                                         float lfInPercent,
                                         float hfInPercent);
    }

    public interface OnECGHRVTDAlgoIndexListener {
        void onECGHRVTDAlgoIndexListener(float sdnn,
                                         float sdsd,
                                         float pnn20,
                                         float pnn50,
                                         float rmssd);
    }

    public interface OnTouchListener {
        void onTouchState(boolean touch);
    }

    /**
     * Set the coefficient of the signal quality.
     *
     * @param percent  maintian the signal quality index for a period, percent*100(%) of it's seconds.
     * @param quailflu fluctuate threthold
     */
    public static boolean setECGConfigStress(int percent,
                                             int quailflu) {

        // Returns the library's boolean result unchanged; the same init requirement applies to
        // every setECGConfig method.
        return nskAlgoSdk.NskAlgoSetECGConfigStress(percent, quailflu);
    }

    /**
     * Set the time duration for the hrv calculation.
     *
     * @param minutes unit: minutes.
     */
    public static boolean setECGConfigHRV(int minutes) {
        return nskAlgoSdk.NskAlgoSetECGConfigHRV(minutes);
    }

    /**
     * Set the threthold about the probability of atrial fibrillation
     */
    public static boolean setECGConfigAfib(float thr_afib) {
        return nskAlgoSdk.NskAlgoSetECGConfigAfib(thr_afib);
    }

    /**
     * Set the hrv window for heartage calculate
     *
     * @param heartage_window in minutes
     */
    public static boolean setECGConfigHeartage(int heartage_window) {
        return nskAlgoSdk.NskAlgoSetECGConfigHeartage(heartage_window);
    }

    /**
     * Set a minutes threthold about calculating hrv time domain index.
     *
     * @param sdnn_window  time in minutes for SDNN RMSSD PNN50&20 SDSD
     * @param total_energy threthold of energy for accumulation of ecg data
     */
    public static boolean setECGConfigHRVTD(int sdnn_window, int total_energy) {
        return nskAlgoSdk.NskAlgoSetECGConfigHRVTD(sdnn_window, total_energy);
    }

    /**
     * Set a minutes threthold about calculating hrv frequency domain index.
     *
     * @param lf_hf_window time in minutes for LFHF calculation
     * @param total_energy threthold of energy for accumulation of ecg data
     */
    public static boolean setECGConfigHRVFD(int lf_hf_window, int total_energy) {
        return nskAlgoSdk.NskAlgoSetECGConfigHRVFD(lf_hf_window, total_energy);
    }
}
