/*
 * A dialog that scans for BLE devices for up to ten seconds and lets the user pick one from a
 * list. onCreateDialog registers a local receiver for BleScanner.BROADCAST_DEVICE_FOUND, then
 * startScan pauses MainActivity's periodic scan and starts BleScanner. Each broadcast passes
 * through onDeviceFound, which drops some names, can require an advertised service UUID, and
 * merges the device into data by address for the SimpleAdapter. scanTimer ends the scan and may
 * ask for location services if nothing arrived. A pick builds a DeviceInfo for mListener, and
 * cancelling reports onDialogCanceled, so setListener must be called before the dialog is used.
 */
package com.jaltatec.blesports.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.MainActivity;
import com.jaltatec.blesports.PermissionAlert;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.ble.BleScanner;
import com.jaltatec.library.ble.util.BleUtil;
import com.jaltatec.library.utils.SettingUtil;
import com.jaltatec.library.utils.zhy.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.old.dfu.DfuBaseService;

public class ScannerFragment extends DialogFragment {
    /**
     * Keys of each row map. Name, address and icon are shown in the list, and the RSSI value and
     * DFU flag are carried to the selection.
     */
    public static final String IS_IN_DFU_MODE = "isDfu";
    public static final String DEVICE_ADDRESS = "address";
    public static final String DEVICE_NAME = "name";
    public static final String RSSI_ICON = "icon";
    public static final String RSSI_VALUE = "rssi";

    private static final String PARAM_UUID = "param_uuid";

    /**
     * Rows backing the SimpleAdapter, in order of first sighting; every change must be followed by
     * notifyDataSetChanged.
     */
    List<HashMap<String, Object>> data = new ArrayList<>();
    private OnDeviceSelectedListener mListener;
    private SimpleAdapter adapter;
    private ListView listView;
    /**
     * Created with the fragment, so scanTimer runs on that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * 10 * 1000 ms, which is ten seconds per scan.
     */
    private static final long SCAN_DURATION = 10 * 1000;
    /**
     * Set by any device broadcast, even one that is later rejected, and reset by startScan.
     */
    private boolean isFoundDevice;
    /**
     * A null value turns off service filtering in onDeviceFound; only getInstance sets it.
     */
    private UUID mUuid;
    /**
     * Decides the single button's role: it cancels the dialog while scanning and starts a new scan
     * otherwise.
     */
    private boolean mIsScanning = false;
    private Button mScanButton;
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(DeviceInfo info);

        void onDialogCanceled();
    }

    /**
     * Request code sent with the location-settings prompt and matched in onActivityResult.
     */
    private final int REQ_LOCATION_SERVICE = 1010;

    public static ScannerFragment getInstance(UUID uuid) {
        final ScannerFragment fragment = new ScannerFragment();

        fragment.mUuid = uuid;
        return fragment;
    }

    public void setListener(OnDeviceSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pairs with registerReceiver in onCreateDialog, so broadcasts stop reaching a fragment whose
     * view is gone. A running scan and its pending timeout end with the view too.
     */
    @Override
    public void onDestroyView() {
        L.c();
        unregisterReceiver();
        if (mIsScanning) {
            stopScan();
        }
        mHandler.removeCallbacks(scanTimer);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registered before startScan below, so no result from the first scan is missed.
        registerReceiver();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View dialogView = layoutInflater.inflate(R.layout.scanner_fragment, null);
        final ListView listView = dialogView.findViewById(android.R.id.list);

        listView.setEmptyView(dialogView.findViewById(R.id.empty_view));
        // Maps RSSI_ICON, DEVICE_NAME and DEVICE_ADDRESS to the row's rssi, name and address
        // views; RSSI_ICON holds a drawable id.
        adapter = new SimpleAdapter(getActivity(), data, R.layout.scanner_list_item,
                new String[]{RSSI_ICON, DEVICE_NAME, DEVICE_ADDRESS},
                new int[]{R.id.rssi, R.id.name, R.id.address});
        listView.setAdapter(adapter);

        builder.setTitle(R.string.scanner_title);

        final AlertDialog dialog = builder.setView(dialogView).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan and its timer are stopped before handing over, so the location prompt
                // in scanTimer cannot appear after a pick.
                stopScan();
                mHandler.removeCallbacks(scanTimer);
                HashMap<String, Object> item = data.get(position);
                String address = (String) item.get(DEVICE_ADDRESS);
                String name = (String) item.get(DEVICE_NAME);
                // Every row built by addOrUpdateListItem holds RSSI_VALUE and IS_IN_DFU_MODE, so
                // these unboxing casts always find a value.
                int rssi = (int) item.get(RSSI_VALUE);
                boolean isInDfu = (boolean) item.get(IS_IN_DFU_MODE);
                DeviceInfo info = new DeviceInfo(name, address, rssi, isInDfu);

                mListener.onDeviceSelected(info);
                dialog.dismiss();
            }
        });

        mScanButton = dialogView.findViewById(R.id.action_cancel);
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();

                if (id == R.id.action_cancel) {
                    // While scanning, the button closes the dialog; onCancel stops the scan, and
                    // MainActivity's periodic scan is resumed here.
                    if (mIsScanning) {

                        dialog.cancel();
                        MainActivity mainActivity = BleSportsApplication.getInstance().getMainActivity();
                        mainActivity.startScanDevicePeriodly();
                    } else {
                        startScan();
                    }
                }
            }
        });
        // After a restore no scan starts by itself; the button starts one.
        if (savedInstanceState == null) {
            startScan();
        }

        return dialog;
    }


    private void startScan() {
        MainActivity mainActivity = BleSportsApplication.getInstance().getMainActivity();
        // The periodic scan is paused for as long as this dialog scans; cancelling during a scan
        // resumes it.
        mainActivity.stopScanDevicePeriodly();

        if (L.isDebug) {
            L.i("start scan.....................");
        }

        Context context = getActivity();
        BleScanner.getInstance(context).startScanNew();
        // Reset so that the check in scanTimer reflects only this scan.
        isFoundDevice = false;
        mIsScanning = true;
        mScanButton.setText(R.string.scanner_action_cancel);
        // After SCAN_DURATION, scanTimer stops the scan and runs the location check.
        mHandler.postDelayed(scanTimer, SCAN_DURATION);
    }

    private Runnable scanTimer = new Runnable() {
        @Override
        public void run() {
            stopScan();
            checkIfNeedLocationService();
        }
    };

    /**
     * Asks for location services only when a scan found nothing and they are off. Coming back with
     * them on starts a new scan through onActivityResult.
     */
    private void checkIfNeedLocationService() {
        if (!isFoundDevice) {
            if (!SettingUtil.isLocationEnable(getContext())) {
                PermissionAlert.showLocationServiceDialog(this, R.string.need_location_service, REQ_LOCATION_SERVICE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (L.isDebug) {
            L.d("requestCode=%d", requestCode);
        }
        switch (requestCode) {
            case REQ_LOCATION_SERVICE:
                if (SettingUtil.isLocationEnable(getContext())) {
                    startScan();
                }
                break;
        }
    }

    /**
     * Always resets the button to its scan label, whether the scan ended by pick, cancel or
     * timeout.
     */
    private void stopScan() {
        if (L.isDebug) {
            L.i("stop scan.....................");
        }

        BleScanner bleScanner = BleScanner.getInstance(BleSportsApplication.getInstance());
        bleScanner.stopScan();
        mIsScanning = false;
        mScanButton.setText(R.string.scanner_action_scan);
    }


    /**
     * The scan and timer are stopped before the listener is told, so no more rows or prompts
     * follow a cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (L.isDebug) {
            L.i("scanner fragment cancled...");
        }
        stopScan();
        mHandler.removeCallbacks(scanTimer);
        mListener.onDialogCanceled();
    }

    /**
     * Selected device handed to the listener. Its equals accepts a row map, so data.indexOf can
     * find a row by address.
     */
    public class DeviceInfo implements Serializable {
        public DeviceInfo(String name, String address, int rssi, boolean isInDfu) {
            this.name = name;
            this.address = address;
            this.rssi = rssi;
            this.isInDfu = isInDfu;
        }

        public String name;
        public String address;
        public int rssi;
        public boolean isInDfu;

        @Override
        public boolean equals(Object another) {
            // Equal to a row map with the same address. For example, info with address X and a row
            // whose DEVICE_ADDRESS is X compare equal.
            if (another instanceof HashMap) {
                HashMap<String, Object> item = (HashMap<String, Object>) another;
                return this.address.equals(item.get(DEVICE_ADDRESS));
            } else {
                // Any other object falls back to identity.
                return super.equals(another);
            }
        }
    }

    /**
     * For a known address only the RSSI and its icon are refreshed, and the name and DFU flag from
     * the first sighting stay. New addresses are appended.
     */
    private void addOrUpdateListItem(DeviceInfo info) {
        // ArrayList.indexOf calls info.equals on each row, which matches rows by DEVICE_ADDRESS;
        // -1 means the address is new.
        int pos = data.indexOf(info);
        if (pos >= 0) {
            HashMap<String, Object> existItem = data.get(pos);
            existItem.put(RSSI_VALUE, info.rssi);
            existItem.put(RSSI_ICON, getIcon(info.rssi));
        } else {
            HashMap<String, Object> item = new HashMap<>();

            item.put(RSSI_ICON, getIcon(info.rssi));
            item.put(DEVICE_NAME, info.name);
            item.put(DEVICE_ADDRESS, info.address);
            item.put(RSSI_VALUE, info.rssi);
            item.put(IS_IN_DFU_MODE, info.isInDfu);
            data.add(item);
        }
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction(BleScanner.BROADCAST_DEVICE_FOUND);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (L.isDebug) {
                L.d("onReceive,action=" + action);
            }

            if (BleScanner.BROADCAST_DEVICE_FOUND.equals(action)) {
                onDeviceFound(intent);
            }
        }
    };

    private void onDeviceFound(Intent intent) {
        // Set before any filtering, so even a rejected device prevents the location prompt.
        isFoundDevice = true;
        String deviceName = intent.getStringExtra(BleScanner.EXTRA_DEVICE_NAME);
        // Names that Constants.isIllegalDevice rejects are never listed.
        if (Constants.isIllegalDevice(deviceName)) {
            if (L.isDebug) {
                L.w("It's %s device , our app should not connect to it", deviceName);
            }
        } else {
            boolean found = true;
            boolean isInDfu = false;

            // With a UUID, a device that advertises mUuid is listed normally. A device without it
            // is marked DFU and listed only if it advertises either DFU service UUID. For example,
            // a device with only DFU_SERVICE_UUID gets found false, then isInDfu true, then found
            // true.
            if (mUuid != null) {
                byte[] scanRecord = intent.getByteArrayExtra(BleScanner.EXTRA_SCAN_RECORD);

                found = BleUtil.decodeDeviceAdvData(scanRecord, mUuid);
                isInDfu = !found;
                if (!found) {
                    found |= BleUtil.decodeDeviceAdvData(scanRecord, DfuBaseService.DFU_SERVICE_UUID);
                    found |= BleUtil.decodeDeviceAdvData(scanRecord, DfuBaseService.DFU_SECURE_SERVICE_UUID);
                }
            }

            if (found) {
                String deviceAddress = intent.getStringExtra(BleScanner.EXTRA_DEVICE_ADDRESS);
                // A missing RSSI becomes -100, which gives the zero-bar icon, since -100 is below
                // -95.
                int rssi = intent.getIntExtra(BleScanner.EXTRA_DEVICE_RSSI, -100);
                DeviceInfo info = new DeviceInfo(deviceName, deviceAddress, rssi, isInDfu);

                addOrUpdateListItem(info);
                // Refreshes the list after the row was added or its RSSI changed.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Buckets RSSI by strict less-than: -96 gives 0 bars, -90 gives 1, -70 gives 2, and -65 or
     * higher gives 3.
     */
    private int getIcon(int rssi) {
        int icon;

        if (rssi < -95) {
            icon = R.drawable.ic_rssi_0_bar;
        } else if (rssi < -80) {
            icon = R.drawable.ic_rssi_1_bar;
        } else if (rssi < -65) {
            icon = R.drawable.ic_rssi_2_bars;
        } else {
            icon = R.drawable.ic_rssi_3_bars;
        }

        return icon;
    }
}
