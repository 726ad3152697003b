/*
 * Holds the fixed UUIDs that BLE code uses to find GATT services and characteristics. Every value
 * places a 16-bit short number into the Bluetooth base UUID form
 * 0000xxxx-0000-1000-8000-00805f9b34fb, so the entries differ only in that short number.
 */
package com.jaltatec.library.ble;

import java.util.UUID;

public class NordicBleUUID {
	// transparent UUIDs
	public static final UUID UDS_SERVICE_UUID = UUID.fromString("0000FFC0-0000-1000-8000-00805f9b34fb");
	/**
	 * UUID.fromString parses hex without regard to case, and UUID equality compares bits, so these
	 * upper-case strings still match the lower-case UUIDs that the Android stack reports.
	 */
	public static final UUID UDS_CHAR_TRANSPARENT_UUID = UUID.fromString("0000FF11-0000-1000-8000-00805f9b34fb");
	public static final UUID UDS_CHAR_CMD_UUID = UUID.fromString("0000FF12-0000-1000-8000-00805f9b34fb");
	public static final UUID UDS_CHAR_HOUR_STEP_UUID= UUID.fromString("0000FF13-0000-1000-8000-00805f9b34fb");
	public static final UUID UDS_CHAR_PARAM_UUID= UUID.fromString("0000FF14-0000-1000-8000-00805f9b34fb");
	public static final UUID UDS_CHAR_CURRENT_TIME_UUID= UUID.fromString("0000FF15-0000-1000-8000-00805f9b34fb");
	public static final UUID UDS_CHAR_DATA_UUID= UUID.fromString("0000FF21-0000-1000-8000-00805f9b34fb");
	
	// Device Information UUIDs
	public static final UUID DI_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
	/**
	 * 0x180A and the 0x2A2x characteristics below are standard Bluetooth SIG assigned numbers for
	 * the Device Information service, not vendor-specific values like the FFxx ones above.
	 */
	public static final UUID DI_CHAR_SOFTWARE_VERSION = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
	public static final UUID DI_CHAR_MANUFACTURER = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
	public static final UUID DI_CHAR_MODEL = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
	public static final UUID DI_CHAR_HARDWARE = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
	public static final UUID DI_CHAR_MAC = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
	
	// ECG UUIDs
	public static final UUID ECG_SERVICE_UUID = UUID.fromString("0000FFB0-0000-1000-8000-00805f9b34fb");
	public static final UUID ECG_CHAR_DATA_UUID = UUID.fromString("0000FFB1-0000-1000-8000-00805f9b34fb");
	public static final UUID ECG_CHAR_CTRL_UUID = UUID.fromString("0000FFB2-0000-1000-8000-00805f9b34fb");
}
