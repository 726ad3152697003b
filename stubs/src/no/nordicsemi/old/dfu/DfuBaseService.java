// Stand-in for the old copy of Nordic's DFU library: hands on to the served no.nordicsemi.android:dfu service.
package no.nordicsemi.old.dfu;

import android.app.Activity;

import java.util.UUID;

public abstract class DfuBaseService extends no.nordicsemi.android.dfu.DfuBaseService {
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
    public static final UUID DFU_SECURE_SERVICE_UUID = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB");

    @Override
    protected abstract Class<? extends Activity> getNotificationTarget();
}
