/*
 * Shows a non-cancelable alert over a transparent layout, chosen by the integer "flag" extra of
 * the launching intent. One dialog asks the user to stop a device alarm, the other to keep either
 * the pedometer's or the phone's parameters when they differ. onCreate sets the static isShowing
 * flag and instance so other code can check for or close the live screen, and closeSelf clears
 * both and finishes. Back is ignored, so the screen leaves through a dialog button or a call to
 * closeSelf.
 */
package com.jaltatec.blesports.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.antilost.BleAntiLostOperation;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.ParameterVO;
import com.jaltatec.blesports.setting.SettingConfig;

public class TransparentActivity extends Activity {
	
	public static final String FLAG = "flag";
	
	public static final int FLAG_STOP_ALARM = 1;
	public static final int FLAG_PARAMETER_DIFFRENT = 2;

	public static boolean isShowing = false;
	private AlertDialog alertDialog;
	private static TransparentActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent);
		
		int flag = getIntent().getIntExtra(FLAG, 0);
		switch (flag) {
		case FLAG_STOP_ALARM:
			showStopAlarmAlert();
			break;
		case FLAG_PARAMETER_DIFFRENT:
			// The extra must hold a serialized ParameterVO; the cast fails on any other type.
			ParameterVO paramter = (ParameterVO) getIntent().getSerializableExtra(BlePedoOperation.EXTRA_PARAMETER_VO);
			showParameterAlert(paramter);
			break;
		default:
			break;
		}
		// Set even for an unknown flag, where no dialog is shown.
		isShowing = true;
		instance = this;
	}
	
	/**
	 * 显示停止设备报警
	 * */
	private void showStopAlarmAlert() {
		alertDialog = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.popup_title)
        .setMessage(R.string.popup_msg_stop_alarm)
        .setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	BleAntiLostOperation.getInstance().silentPedometer();
            	closeSelf();
            }
        }).setCancelable(false).show();
	}
	/**
	 * 显示参数不同
	 * */
	private void showParameterAlert(final ParameterVO param) {
		alertDialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.popup_title)
	        .setMessage(R.string.popup_msg_parameter)
	        .setPositiveButton(R.string.popup_pedometer, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// Keeps the device's values: they are saved on the phone first, and the change
	            	// broadcast is posted 500 ms later on the main looper, after closeSelf has
	            	// already finished the activity.
	            	saveParameter2Phone(param);
	            	new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							BlePedoOperation.sendParameterChangedBroadcast(TransparentActivity.this, param);
						}
					}, 500);
	            	closeSelf();
	            }

	        }).setNegativeButton(R.string.popup_cellphone, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// Keeps the phone's values by writing them to the device.
	            	BlePedoOperation.getInstance().saveParameter2Device();
	            	closeSelf();
	            }
	        }).setCancelable(false).show();
	}

	/**
	 * 保存参数
	 * */
	private void saveParameter2Phone(ParameterVO param) {
		SettingConfig.savePedometerParamter(param);
	}

	public void closeSelf() {
		// alertDialog stays null when no dialog was built for the flag.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		isShowing = false;
		// getInstance returns null from here on.
		instance = null;
		finish();
	}
	
	public static TransparentActivity getInstance(){
		return instance;
	}

	/**
	 * Left empty so back cannot close the screen.
	 */
	@Override
	public void onBackPressed() {
		//不能关闭界面
	}
}
