package com.jaltatec.library.ble.util;

import android.bluetooth.BluetoothDevice;

import com.jaltatec.library.utils.zhy.L;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Reads advertising records: a run of [length][AD type][data] structures, where length counts the
 * type byte and the data, and a length of 0 ends the record.
 */
public class BleUtil {
    private static final int AD_UUID16_INCOMPLETE = 0x02, AD_UUID16_COMPLETE = 0x03;
    private static final int AD_UUID32_INCOMPLETE = 0x04, AD_UUID32_COMPLETE = 0x05;
    private static final int AD_UUID128_INCOMPLETE = 0x06, AD_UUID128_COMPLETE = 0x07;
    private static final int AD_NAME_SHORT = 0x08, AD_NAME_COMPLETE = 0x09;
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL, BASE_UUID_MSB_LOW = 0x1000L;

    /**
     * Returns the complete, or else the shortened, local name, or null if the record has none.
     */
    public static String decodeDeviceName(byte[] scanRecord) {
        String shortName = null;
        int index = 0;
        while (scanRecord != null && index + 1 < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + 1 + length > scanRecord.length)
                break;
            int type = scanRecord[index + 1] & 0xFF;
            if (type == AD_NAME_COMPLETE || type == AD_NAME_SHORT) {
                String name = new String(scanRecord, index + 2, length - 1, Charset.forName("UTF-8"));
                if (type == AD_NAME_COMPLETE)
                    return name;
                shortName = name;
            }
            index += length + 1;
        }
        return shortName;
    }

    /**
     * True if a 16-, 32- or 128-bit service UUID list in the record holds the given UUID.
     */
    public static boolean decodeDeviceAdvData(byte[] scanRecord, UUID uuid) {
        int index = 0;
        while (scanRecord != null && index + 1 < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + 1 + length > scanRecord.length)
                break;
            int type = scanRecord[index + 1] & 0xFF;
            int width = type == AD_UUID16_INCOMPLETE || type == AD_UUID16_COMPLETE ? 2
                    : type == AD_UUID32_INCOMPLETE || type == AD_UUID32_COMPLETE ? 4
                    : type == AD_UUID128_INCOMPLETE || type == AD_UUID128_COMPLETE ? 16 : 0;
            for (int i = index + 2; width > 0 && i + width <= index + 1 + length; i += width) {
                if (uuid.equals(toUuid(scanRecord, i, width)))
                    return true;
            }
            index += length + 1;
        }
        return false;
    }

    /** Advertised UUIDs are little-endian; short ones sit on the Bluetooth base UUID. */
    private static UUID toUuid(byte[] bytes, int offset, int width) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, width).order(ByteOrder.LITTLE_ENDIAN);
        if (width == 16) {
            long lsb = buffer.getLong();
            return new UUID(buffer.getLong(), lsb);
        }
        long shortUuid = width == 2 ? buffer.getShort() & 0xFFFFL : buffer.getInt() & 0xFFFFFFFFL;
        return new UUID((shortUuid << 32) | BASE_UUID_MSB_LOW, BASE_UUID_LSB);
    }

    /**
     * BluetoothDevice.removeBond is hidden, so it is called by reflection.
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }
}
