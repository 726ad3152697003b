/*
 * Fixed UUIDs of the standard GATT services, characteristics and CCC descriptor used by the BLE
 * code, each a 16-bit assigned number placed in the base UUID.
 */
package com.jaltatec.library.ble;

import java.util.UUID;

/**
 * Bluetooth SIG assigned numbers on the base UUID 0000xxxx-0000-1000-8000-00805f9b34fb.
 */
public class StandardBleUUID {
    /**
     * Generic Access and Generic Attribute services.
     */
    public static final UUID GA_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID GAS_SERVICE_UUID = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    // Immediate Alert and Link Loss, also hosted by the phone's GATT server (anti-lost)
    public static final UUID IA_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID LL_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
    /**
     * Alert Level characteristic, which the device writes on the phone-hosted alert services.
     */
    public static final UUID ALERT_LEVEL_CHAR_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
    /**
     * Tx Power service.
     */
    public static final UUID TP_SERVICE_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    /**
     * Device Information service.
     */
    public static final UUID DIS_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    /**
     * Heart Rate service, followed by its Heart Rate Measurement characteristic.
     */
    public static final UUID HRM_SERVICE_UUID = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
    public static final UUID HRM_CHAR_MEASURE_UUID = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");
    /**
     * Battery service, followed by its Battery Level characteristic.
     */
    public static final UUID BS_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID BS_CHAR_BATTERY_LEVEL_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * Running Speed and Cadence service.
     */
    public static final UUID RSC_SERVICE_UUID = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
    /**
     * Blood Pressure service, followed by its Blood Pressure Measurement characteristic.
     */
    public static final UUID BP_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public static final UUID BP_CHAR_MEASURE_UUID = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");
    /** Client Characteristic Configuration descriptor: enables notify or indicate. */
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
