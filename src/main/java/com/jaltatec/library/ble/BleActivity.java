/*
 * Base activity for Bluetooth LE screens. On creation it checks that the device has Bluetooth and
 * LE support, asks the user to turn Bluetooth on, and listens for adapter state changes and
 * home-key events. Subclasses receive these through empty hook methods. startScan asks for the
 * coarse-location permission on newer platforms before handing off to the shared BleScanner. At
 * most one permission dialog is shown at a time, because every prompt goes through the alertDialog
 * field.
 */
package com.jaltatec.library.ble;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;

public abstract class BleActivity<E extends BleService> extends AppCompatActivity {
	
	public static final String TAG = "BleActivity";

	/**
	 * Action and boolean extra for the in-app local broadcast sent after the adapter reaches on or
	 * off, so other components can follow the Bluetooth state without their own system receiver.
	 */
	public static final String BROADCAST_BT_STATE = "com.jaltatec.btState";
	public static final String EXTRA_BT_ON = "com.jaltatec.btOn";

	/**
	 * Compared directly with the adapter's EXTRA_STATE value, where 10 and 12 are
	 * BluetoothAdapter.STATE_OFF and STATE_ON.
	 */
	private static final int STATE_OFF = 10,
	        PROFILE_CONNECTED = 20, PROFILE_DISCONNECTED = 21;
	public static final int STATE_READY = 12;
	
	/**
	 * Static and shared by every instance. It is set when a binding made with mServiceConnection
	 * completes and cleared on disconnect, so a null value means no service is bound.
	 */
	public static BleService bleService;
	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder rawBinder) {
			bleService = ((BleService.LocalBinder) rawBinder).getService();
			if (L.isDebug)
			    L.d("onServiceConnected bleService= " + bleService);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (L.isDebug) 
			    L.d("onServiceDisconnected: bleService");
			bleService = null;
		}
	};
	
	private BluetoothAdapter mBtAdapter = null;

    static final String SYSTEM_RECENT_APPS = "recentapps";
    static final String SYSTEM_HOME_KEY = "homekey";
    static final String SYSTEM_REASON = "reason";
    /**
     * Location results are handled in onRequestPermissionsResult. Results for the other request
     * code fall through the switch and are ignored.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 133;
    private static final int REQUEST_PERMISSION_OTHERS = 134;
    /**
	 * keep a reference of alertDialog variable, <br/>
	 * in order to avoid open another alertDialog when older one has not been handled. 
	 */
	private AlertDialog alertDialog;

	/**
	 * Registered in initReceiver and unregistered in onDestroy under the same isRunOnPhone
	 * condition. The two system actions are handled by separate if blocks on the action string.
	 */
	private final BroadcastReceiver deviceStateListener = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		    Log.e(TAG, "inside deviceStateListener ......................................................");
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						Log.e(TAG, "SYSTEM_HOME_KEY");
						doHomeKeyPressed();
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						doHomeKeyLongPressed();
					}
				}
			}
			
			// A missing extra yields BluetoothAdapter.ERROR, which matches no branch and is
			// ignored. Only the off and on states send the local broadcast; turning off only runs
			// its hook.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
				        BluetoothAdapter.ERROR);
				if (L.isDebug) L.d("BluetoothAdapter.ACTION_STATE_CHANGED" + "state is" + state);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state == STATE_OFF) { 
							doBluetoothStateOff();
							sendBtStateBroadcast(false);

						} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
							doBluetoothTurningOff();
							
						} else if (state == STATE_READY) {
							doBluetoothStateOn();
							sendBtStateBroadcast(true);
						}
					}
				});
			}
		}
    };

	/**
	 * Finishes the activity with a toast when there is no adapter or no LE feature. In either case
	 * it returns before enableBTWhenNeeded, whose use of mBtAdapter relies on this null check.
	 */
	private void checkBtSupport() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if(mBtAdapter == null) { // 该设备不支持蓝牙外设，退出
			Toast.makeText(this, R.string.libble_bt_not_available, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.libble_bluetooth4_need, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		enableBTWhenNeeded();
	}

	private void sendBtStateBroadcast(boolean isOn) {
		Intent intent = new Intent(BROADCAST_BT_STATE);
		intent.putExtra(EXTRA_BT_ON, isOn);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The receiver is registered even when checkBtSupport has just called finish(). This keeps the
	 * unregister in onDestroy matched with a registration whenever isRunOnPhone is true.
	 */
	private void init(){
        if (!isRunOnPhone())
            return;
        checkBtSupport();
        initReceiver();
    }

	/**
	 * Checks whether the Location permission has been granted.<br/>
	 * If it has not been granted, the method shows the rationale dialog or requests it.
	 * If the permission has already been granted, it dismisses a pending dialog. 
	 */
	private boolean checkPermission() {
		// While any dialog is pending, no new prompt is started. A denied permission still returns
		// false, so scanning waits until the user responds.
		if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (alertDialog == null) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))
					showPermissionAlertOfLocation();
				else
					requestPermissionLocation();
			}
			return false;
		}
		if (alertDialog != null) {
			if (alertDialog.isShowing())
				alertDialog.dismiss();
			alertDialog = null;
		}
		return true; // permission is granted
	}
	
	//--------------------------------------------------------------------------
    private void requestPermissionLocation() {
        requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_PERMISSION_LOCATION);
    }
	
	private void requestPermissionOthers() {
        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS },
                REQUEST_PERMISSION_OTHERS);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as delivered when the request is interrupted, is ignored. The
		// caller can then prompt again on the next startScan.
		if (grantResults != null && grantResults.length != 0)
			switch (requestCode) {
			case REQUEST_PERMISSION_LOCATION:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission granted by the user
					// Calling startScan again runs checkPermission, which now passes and dismisses
					// any leftover dialog before the scan starts.
					startScan();

					if(isRequestPermissionOthers())
                        showPermissionAlertOfOthers();
				} else
					showPermissionAlertOfLocation();
				break;
			}
	}
	
	protected void startScan() {
		// Below API level M, permissions are granted at install, so scanning starts right away.
		// The scanner is requested with duplicates off, so each address is reported once per scan.
		if (SystemUtil.getApiVersion() >= Build.VERSION_CODES.M)
			if (!checkPermission())
				return;
		BleScanner.getInstance(this, false).scanOrConnect();
	}

	//--------------------------------------------------------------------------
	
	private void showPermissionAlertOfLocation() {
		if (alertDialog != null)
			return;
		// The dialog is not cancelable, so the user must pick a button. The positive button clears
		// alertDialog so later checks can prompt again. The negative button closes the activity.
		alertDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.libble_popup_title)
				.setMessage(R.string.scanner_permission_rationale)
				.setPositiveButton(R.string.libble_popup_know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissionLocation();
						alertDialog = null;
					}
				})
				.setNegativeButton(R.string.exit_app, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}
	
	private void showPermissionAlertOfOthers() {
		if (alertDialog != null)
			return;
		// The message is filled in with the app name. Both buttons clear alertDialog, so declining
		// does not block a later location prompt.
		alertDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.libble_popup_title)
                .setMessage(getString(R.string.others_permission_rationale, SystemUtil.getAppName(this)))
				.setPositiveButton(R.string.libble_popup_know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissionOthers();
						alertDialog = null;
					}
				})
				.setNegativeButton(R.string.no_need, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog = null;
					}
				})
				.setCancelable(false)
				.show();
	}
	//--------------------------------------------------------------------------

    protected void initReceiver(){
        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        btFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // A regular context receiver is used here because both actions are system broadcasts.
        registerReceiver(deviceStateListener, btFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        L.c();
        // The emulator path skips unregisterReceiver, because init never registered the receiver
        // there.
        if (!isRunOnPhone()) {
            super.onDestroy();
            return;
        }
        unregisterReceiver(deviceStateListener);
        super.onDestroy();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.c();
		init();
	}
	
	/**
	 * after the user enabled bluetooth, this function will be called
	 */
	protected void doBluetoothEnabled() {}
	
	/**
	 * when bluetooth off, this function will be called.
	 */
	protected void doBluetoothStateOff() {}
	
	/**
	 * when turning bluetooth off, this function will be called.
	 */
	protected void doBluetoothTurningOff() {}
	
	/**
	 * when bluetooth on, this function will be called.
	 */
	protected void doBluetoothStateOn() {}

    protected void doHomeKeyPressed() {}

    protected void doHomeKeyLongPressed() {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			// The request started by enableBTWhenNeeded. RESULT_OK calls the doBluetoothEnabled
			// hook, while a refusal is only logged and does not finish the activity.
			case REQ_ENABLE_BT:
				if(resultCode == RESULT_OK) { // enabled bluetooth
					if (L.isDebug) L.i("user do enabled bluetooth");
					doBluetoothEnabled();
				} else {
                    if (L.isDebug) L.w("user refuse to enable bluetooth");
				}
				break;
				
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		L.c();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		L.c();
	}


	@Override
	protected void onResume() {
		super.onResume();
		L.c();
		
		if (!isRunOnPhone()) 
			return;
	}
	
	private static final int REQ_ENABLE_BT = 555;
	
	private void enableBTWhenNeeded() {
		// The system enable dialog is shown only when the adapter is off. Its result arrives in
		// onActivityResult with REQ_ENABLE_BT.
		if(!mBtAdapter.isEnabled()) {
			if (L.isDebug) L.w(" - BT not enabled yet");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQ_ENABLE_BT);
		}
	}
	
	/**
	 * if this function return false, means this app is run in emulator.
	 */
	protected boolean isRunOnPhone() {
		// Returns false only when Build.MODEL equals this exact model string. Every other model
		// counts as a phone.
		return !"Android SDK built for x86".equals(Build.MODEL);
	}
	
	protected boolean isRequestPermissionOthers() {
	    return true;
    }
	
	protected void disconnectDevice () {
		// A non-null bleService is taken as proof of binding. The disconnect itself goes through
		// the static manager that BleService creates in its onCreate.
		if (bleService != null) {
			BleService.getBleManager().disconnect();

		}
		
	}

}
