package com.jaltatec.library.ble.protocol;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;

/**
 * Connection state of the EMBleService path, told to the app as a local broadcast, and the
 * device's function flag.
 */
public class EMBleManager
{
    public static final String BROADCAST_CONNECTION_STATE = "com.jaltatec.library.ble.BROADCAST_CONNECTION_STATE";
    public static final String EXTRA_CONNECTION_STATE = "com.jaltatec.library.ble.EXTRA_CONNECTION_STATE";

    /**
     * Same store and key as the app's SettingConfig.saveFunctionFlag, which writes the flag from
     * the transparent data, so the library reads it without depending on the app.
     */
    private static final String PREFS_SETTING = "setting";
    private static final String KEY_FUNCTION_FLAG = "functionFlag";

    private static EMBleManager instance;
    private final Context mContext;

    public enum ConnectionState
    {
        CONNECTD, READY, DISCONNECTED
    }

    public interface IDataListener
    {
        void onDataChanged(AData data);
    }

    private EMBleManager(Context context)
    {
        mContext = context.getApplicationContext();
    }

    public static synchronized EMBleManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new EMBleManager(context);
        }
        return instance;
    }

    public void notifyConnectionStateChanged(ConnectionState state)
    {
        Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, state.name());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static int getFunctionFlag()
    {
        return Utils.getApp().getSharedPreferences(PREFS_SETTING, Context.MODE_PRIVATE).getInt(KEY_FUNCTION_FLAG, 0);
    }
}
