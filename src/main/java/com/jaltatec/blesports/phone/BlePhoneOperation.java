/*
 * Sends phone events to the device over BLE and carries out call and media commands from it.
 * Message text is UTF-16LE, capped at 256 bytes and split into numbered 16-byte packets after a
 * header frame naming the message type. Incoming calls send a ringing command, then the number as
 * message data. Calls are answered or ended through TelecomManager on newer APIs and by reflection
 * on older ones, and media keys go through AudioManager.
 */
package com.jaltatec.blesports.phone;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.ble.operation.BleSportsOperation;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.zhy.L;

import java.lang.reflect.Method;
import java.util.Arrays;

public class BlePhoneOperation extends BleSportsOperation {
	/**
	 * Set by the constructor and cleared by destroy; getInstance throws until an instance exists.
	 */
	private static BlePhoneOperation instance = null;

	public static final int MSG_MAX_BYTES = 256;
	public static final int PACKET_MAX_BYTES = 16;
	private static final byte CMD_SMS = 0x01;
	private static final byte CMD_CALL = 0x02;
	private static final byte CMD_OFFHOOK = 0x03;
	private static final String ELLIPSIS = "...";
	private long eventtime = 0;

	public BlePhoneOperation(Context context, BleGoogleManager bleMgr) {
		super(context, bleMgr);
		instance=this;
	    eventtime = SystemClock.uptimeMillis();
	}

	public void destroy() {
		instance = null;
	}
	
	public static BlePhoneOperation getInstance(){
		if(instance==null){
			throw new RuntimeException("Misuse, initilize first.");
		}
		return instance;
	}

	/**
	 * Builds a 20-byte frame: 0x03, number length, command, then the ASCII number from byte 3.
	 * Only numbers of at most 17 bytes fit.
	 */
	private void writePhoneCmd(byte cmd, String phoneNum) {
		byte[] numberBytes = ByteUtil.getAsciiBytes(phoneNum);
		byte[] data=new byte[20];
		data[0]=0x03;
		data[1]=(byte) numberBytes.length;
		data[2]=cmd;
		for (int i = 0; i < numberBytes.length; i++) {
			data[i+3]=numberBytes[i];
		}
		bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID);
	}

	public void writeCmdOfReceivedSms(String sender, String content) {
		
		// The sender is not sent; the device gets only the fixed type SMS and the content.
		writeCmdOfReceivedMessage("SMS", content);
	}
	public void writeCmdOfReceivedMessage(String msgType, String msgContent) {
		
		writeReceivedMessage(msgType);
		writeMessageData(msgContent);
	}
	private void writeReceivedMessage(String msgType) {

		byte[] nameBytes = ByteUtil.getAsciiBytes(msgType);
		// Names longer than 17 bytes are cut to 17, filling bytes 1-17 of the 18-byte frame after
		// CMD_SMS; a 20-byte name loses its last 3 bytes.
		if(nameBytes.length > PACKET_MAX_BYTES +1){
			nameBytes = Arrays.copyOf(nameBytes, PACKET_MAX_BYTES +1);
		}
		
		byte[] cmdArr = new byte[PACKET_MAX_BYTES + 2];
		cmdArr[0] = CMD_SMS;
		ByteUtil.copyBytesInto(cmdArr, 1, nameBytes);
		writeCmd(3, 1, cmdArr);
	}
	
	public void writeCmdOfIncomingCall(String phoneNum) {
		
		// Ringing is signalled before the number, which travels like message content.
		writeCmdOfRinging();
		writeCmdOfPhoneNum(phoneNum);
	}

	public void writeCmdOfRinging() {
		writeCmd(3, 1, CMD_CALL);
	}

	public void writeCmdOfPhoneNum(String phoneNum) {
		writeMessageData(phoneNum);
	}
	
	private void writeMessageData(String content) {
		
		byte[] contentBytes = ByteUtil.getUTF16LEBytes(content);
		// Content over 256 bytes has bytes 250-255 overwritten with a UTF-16LE "...", and the rest
		// is dropped. A 400-byte encoding therefore becomes 16 full packets.
		if (contentBytes.length > MSG_MAX_BYTES) {
			byte[] ellipsisBytes = {'.', 0, '.', 0, '.', 0}; // UTF-16LE 编码的省略号
			ByteUtil.copyBytesInto(contentBytes, MSG_MAX_BYTES
					- ellipsisBytes.length, ellipsisBytes);
			contentBytes = Arrays.copyOf(contentBytes, MSG_MAX_BYTES);
		}
		
		// 每条数据分成n个包，每个包最多16个有效字节
		int packets = 1;
		// Ceiling division: 40 bytes give 3 packets, and empty content gives 0, so nothing is
		// written.
		if (contentBytes.length % PACKET_MAX_BYTES == 0) {
			packets = contentBytes.length / PACKET_MAX_BYTES;// 整除
		} else {
			packets = contentBytes.length / PACKET_MAX_BYTES + 1;// 非整除
		}
		
		for (int i = 0; i < packets; i++) {
			// copyOfRange zero-fills past the end, so for 40 bytes the last slice covers 32-47
			// with bytes 40-47 set to 0.
			byte[] partContentArr = Arrays.copyOfRange(contentBytes,
							i * PACKET_MAX_BYTES, (i + 1) * PACKET_MAX_BYTES);
			writeOnePacketOfMessageData(packets, i + 1, partContentArr);
		}
	}
	private void writeOnePacketOfMessageData(int totalPacketNum,
			int packetSeq, byte[] packetData) {
		
		if(packetData == null || packetData.length > PACKET_MAX_BYTES ){
			throw new IllegalArgumentException("data==null or data length>16");
		}

		// Frame layout: byte 0 total packets, byte 1 sequence counted from 1, then up to 16 data
		// bytes; unused tail bytes stay 0.
		int length = PACKET_MAX_BYTES + 2;
		byte[] cmdArr = new byte[length];
		cmdArr[0] = (byte) totalPacketNum;
		cmdArr[1] = (byte) packetSeq;
		
		ByteUtil.copyBytesInto(cmdArr, 2, packetData);
		writeCmd(3, 1,cmdArr);
	}

	public void writeCmdOfOffhook() {
		writeCmd(3, 1, CMD_OFFHOOK);
	}

	/**
	 * 利用java反射调用获取ITelephony对象
	 */

	private void answerOrEndCall(String action){
		if(L.isDebug) L.d("handle incoming call=%s", action);
		// Calls getITelephony on the TelephonyManager's runtime class, then invokes the named
		// no-argument method on its result. Any exception is printed and swallowed.
		try {
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// 获取系统服务的实现类
			Class<?> c = Class.forName(tm.getClass().getName());

			// 调用实现类的getITelephony方法
			Method getITelephonyMethod = c.getDeclaredMethod("getITelephony");

			getITelephonyMethod.setAccessible(true);
			Object iTelephonyObj = getITelephonyMethod.invoke(tm);
			Class<?> iTelephonyClass = Class.forName(iTelephonyObj.getClass().getName());

			// 调用实现类的方法
			Method method = iTelephonyClass.getDeclaredMethod(action);
			method.setAccessible(true);
			method.invoke(iTelephonyObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Action 1 answers and any other value ends the call. API 26+ answers through TelecomManager
	 * and API 28+ ends through it; lower levels use reflection, so ending a call on 26-27 still
	 * uses reflection.
	 */
	public void handleIncomingCall(int action) {
		L.c();
		if(action == 1){
			if(Build.VERSION.SDK_INT>=26){
				answerRingingCall();
			}else {
				answerOrEndCall("answerRingingCall");
			}
		}else{
			if(Build.VERSION.SDK_INT>=28){
				endRingingCall();
			}else {
				answerOrEndCall("endCall");
			}
		}
	}

	/**
	 * 接听电话
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private synchronized void answerRingingCall() {
		L.c();
		TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
		// Without ANSWER_PHONE_CALLS granted, returns without answering.
		if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
			L.c();
			return;
		}
		telecomManager.acceptRingingCall();
	}
	/**
	 * 挂掉电话
	 */
	@TargetApi(Build.VERSION_CODES.P)
	private synchronized void endRingingCall() {
		L.c();
		TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
		// Same permission gate as answering; without it the call is not ended.
		if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
			L.c();
			return;
		}
		telecomManager.endCall();
	}


	/**
	 * Down and up events share one timestamp and key code, forming a single press.
	 */
	private void sendMusicKeyEvent(int key) {
        long now = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(now, now,
                KeyEvent.ACTION_DOWN, key, 0);
        dispatchMediaKeyToAudioService(downEvent);

        KeyEvent upEvent = KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP);
        dispatchMediaKeyToAudioService(upEvent);
    }

	private AudioManager vAudioManager = null;

	/** 分发媒体按键事件 */
	private void dispatchMediaKeyToAudioService(KeyEvent event) {
		// A missing AudioManager, or an exception from dispatch, drops the key silently.
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			try {
				audioManager.dispatchMediaKeyEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/** 上一首、下一首 */
	public void handleMediaControl(int action) {
		// Action 1 sends pause if music is playing and play otherwise; 2 is next, 3 is previous,
		// and other values do nothing.
		if(action == 1) { // 音乐播放暂停键
			vAudioManager= (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			boolean playing = vAudioManager.isMusicActive();
			if(playing ){
				sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
			}else {
				sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
			}
		}else if(action == 2){
			sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
		}else if(action == 3){
			sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		}
	}
}
