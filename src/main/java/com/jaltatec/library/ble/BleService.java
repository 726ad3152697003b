package com.jaltatec.library.ble;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jaltatec.library.ble.protocol.EMBleManager;
import com.jaltatec.library.utils.zhy.L;

import java.util.UUID;

/**
 * Base service class.<br/><br/>
 * 
 * All need to do is extend this Service class.
 * Also you can override the functions which extend from <a href="BleManagerCallbacks.html"> BleManagerCallbacks</a> to do android device-ble device things.<br/><br/>
 * 
 * Activity should use {@link BleService.LocalBinder#getService()} to get {@link BleService} instance.
 * 
 */
public abstract class BleService extends Service implements BleManagerCallbacks {
    private final static String TAG = "BleService";

    protected IBinder binder = new LocalBinder();
    /**
     * Static, so one manager is shared by every service instance. It is replaced on each onCreate
     * and is null until the first one runs.
     */
    protected static BleGoogleManager bleManager = null;
    
    @Override
    public IBinder onBind ( Intent intent ) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public BleService getService(){
            // Returns the subclass's chosen instance, not necessarily this binder's outer service.
            return getServiceInstance();
        }
    }
    
    @Override
    public void onCreate () {
        L.c();
        super.onCreate();
        // The manager must exist before callbacks are attached. The service registers itself as
        // the GATT callback receiver.
        bleManager = initializeManager();
        bleManager.setGattCallbacks(getServiceInstance());
    }
    
    public static BleGoogleManager getBleManager(){
        return bleManager;
    }
    
    @Override
    public void onDestroy () {
        L.c();
        // The next service builds a manager of its own, so this one's link and GATT server close
        // with this service.
        bleManager.closeBluetoothGatt(true);
        super.onDestroy();
    }

    /**
     * All need to do just impl this function, returns {@link BleGoogleManager} instance.
     */
    protected abstract BleGoogleManager initializeManager();
    
    /**
     * returns the instance of the service
     */
    protected abstract BleService getServiceInstance();

    @Override
    public void onServiceConnected ( int profile, BluetoothProfile proxy ) {}

    @Override
    public void onServiceDisconnected ( int profile ) {}

    @Override
    public void onCharacteristicRead ( UUID characteristicUuid, byte[] value, EMBleManager.IDataListener dataListener) {}
    
    public static BluetoothGatt getmBluetoothGatt(){
        // Dereferences the static manager, so call this only after a service has been created.
        return bleManager.getmBluetoothGatt();
    }
}
