package com.jaltatec.library.utils;

/**
 * CRC checks of data sent to the device.
 */
public class CRC {

    /**
     * CRC-16/CCITT: polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR. The
     * result is 0 to 65535; "123456789" gives 0x29B1.
     */
    public static int crc16_compute(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
