/*
 * Checks ByteUtil's byte-order helpers: little-endian writes and reads, big-endian reads, sign
 * conversion and hex text.
 */
package com.jaltatec.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void littleEndianWritesAndReadsLowByteFirst() {
        byte[] b = ByteUtil.getUINT32Bytes(0x12345678);
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, b);
        assertEquals(0x12345678, ByteUtil.getUIntLessEndian(b[0], b[1], b[2], b[3]));
        // Bytes 0x80 then 0xFF, read low byte first, give 0xFF80 with the 0x80 byte not
        // sign-extended.
        assertEquals(0xFF80, ByteUtil.getUIntLessEndian((byte) 0x80, (byte) 0xFF));
        assertArrayEquals(new byte[]{0x34, 0x12}, ByteUtil.getUINT16Bytes(0x1234));
    }

    @Test
    public void bigEndianReadsHighByteFirst() {
        assertEquals(0x1234, ByteUtil.getUInt((byte) 0x12, (byte) 0x34));
        // (byte) 200 is -56 in Java, yet it reads back unsigned as 200.
        assertEquals(200, ByteUtil.getUInt((byte) 200));
        assertEquals(-1, ByteUtil.unsignedToSigned(0xFFFF, 16));
        assertEquals("[0a,ff,]", ByteUtil.toHexString(new byte[]{0x0A, (byte) 0xFF}));
    }
}
