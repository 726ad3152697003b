/*
 * Checks CRC.crc16_compute against the CRC-16/CCITT check value for "123456789" and against 0xFFFF
 * for empty input.
 */
package com.jaltatec.library.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CRCTest {

    @Test
    public void crc16CcittCheckValue() {
        assertEquals(0x29B1, CRC.crc16_compute("123456789".getBytes()));
        assertEquals(0xFFFF, CRC.crc16_compute(new byte[0]));
    }
}
