/*
 * Converts between raw bytes and Java values: bytes to hex or debug text, strings to and from
 * named charsets, byte ranges copied out of or into arrays, and fixed-width integers written to or
 * read from bytes in either byte order. The methods keep no state, so any of them can be called
 * alone. Several build on others; for example, the float readers split bytes with
 * unsignedByteToInt and then sign-extend fields with unsignedToSigned.
 */
package com.selrotix.ecgsdk;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A little Utility class
 */
public class ByteUtil {

    /**
     * Every element is followed by a comma, the last one too, so {1, 2} gives "[1,2,]" and an
     * empty array gives "[]"; the short version below works the same way.
     */
    public static String toString(int[] a) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i : a) {
            sb.append(i);
            sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    public static String toString(short[] a) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (short i : a) {
            sb.append(i);
            sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Leaves zero elements out, so {0, 5, 0, -3} gives "[5,-3,]".
     */
    public static String toNoZeroString(short[] a) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (short i : a) {
            if (i != (short) 0) {
                sb.append(i);
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (byte bit : bytes) {
            // Masking with 0xFF reads the byte as 0..255, and values below 0x10 get a leading
            // zero, so each byte shows as two lowercase digits: {0x0A, -1} gives "[0a,ff,]".
            int value = bit & 0xFF;
            if (value < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
            sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        byte[] a = subArray(bytes, offset, length);
        return toHexString(a);
    }

    public static byte[] subArray(byte[] a, int offset, int length) {
        // Returns a fresh array of length elements; System.arraycopy throws
        // IndexOutOfBoundsException when offset plus length runs past the end of a.
        byte[] b = new byte[length];
        System.arraycopy(a, offset, b, 0, length);
        return b;
    }

    public static Byte[] subArray(Byte[] a, int offset, int length) {
        Byte[] b = new Byte[length];
        System.arraycopy(a, offset, b, 0, length);
        return b;
    }

    public static String toHexString(Byte[] bytes) {
        return toHexString(convertBytes(bytes));
    }

    public static String toHexString(int i) {
        // Upper-case hex with a 0x prefix and no padding: 255 gives "0xFF", and -1 gives
        // "0xFFFFFFFF".
        return "0x" + Integer.toHexString(i).toUpperCase();
    }

    /**
     * Convert the Byte[] array to byte[].
     */
    public static byte[] convertBytes(Byte[] bytes) {
        byte[] a = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            a[i] = bytes[i];
        }
        return a;
    }

    /**
     * Return the byte[] consists of the ASCII encoding.
     */
    public static byte[] getAsciiBytes(String str) {
        return getBytes(str, "US-ASCII");
    }

    /**
     * Return the byte[] consists of the UTF-16LE encoding.
     */
    public static byte[] getUTF16LEBytes(String str) {
        return getBytes(str, "UTF-16LE");
    }

    public static byte[] getBytes(String str, String code) {
        // Any exception, including a null str or an unknown charset name, falls back to the bytes
        // of "N/A"; null is returned only if that charset also fails.
        try {
            return str.getBytes(code);
        } catch (Exception e) {
            try {
                return "N/A".getBytes(code);
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    public static String bytes2_UTF16LE_String(byte[] a, int offset, int maxLength) {
        int length = 0;
        //find "\0"
        for (int i = offset; i < offset + maxLength; i += 2) {
            if (a[i] == 0 && a[i + 1] == 0) {
                break;
            }
            length++;
        }
        return new String(a, offset, length * 2, Charset.forName("UTF-16LE"));
    }

    public static String byte2String(Byte[] a, int offset, int length, String code) {
        // Unboxes length elements starting at offset and then decodes them; an unknown charset
        // gives "N/A" instead of an exception.
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = a[offset + i];
        }
        try {
            return new String(b, code);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "N/A";
    }

    public static String bytes2String(byte[] a, String code) {
        try {
            return new String(a, code);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "N/A";
    }

    public static void copyBytesInto(byte[] bytes, int offset, byte[] src) {
        // Argument order is destination, then the offset into it, then the source; all three
        // overloads end in one System.arraycopy call.
        copyBytesInto(bytes, offset, src, src.length);
    }

    public static void copyBytesInto(byte[] bytes, int offset, byte[] src, int length) {
        copyBytesInto(bytes, offset, src, 0, length);
    }

    public static void copyBytesInto(byte[] bytes, int offset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, bytes, offset, length);
    }

    public static void main(String args[]) {
        try {
            // Prints each byte of the "N/A" fallback text on its own line.
            byte[] a = "N/A".getBytes("US-ASCII");
            for (byte b : a) {
                System.out.println(b);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static int unsignedBytesToInt(byte b0, byte b1) {
        // Little-endian, with b0 as the low byte, so (0x34, 0x12) gives 0x1234; the four-byte form
        // adds four shifted bytes the same way.
        return unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8);
    }

    public static int unsignedBytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8)
                + (unsignedByteToInt(b2) << 16) + (unsignedByteToInt(b3) << 24);
    }

    public static float bytesToFloat(byte b0, byte b1) {
        // The low 12 bits, taken from b0 and the low nibble of b1, form a signed mantissa; the
        // high nibble of b1 is a signed power of ten. With b0 0x64 and b1 0xF0 the mantissa is 100
        // and the exponent is -1, giving 10.0.
        int b = unsignedToSigned(unsignedByteToInt(b0)
                + ((unsignedByteToInt(b1) & 0x0F) << 8), 12);
        int lsb = unsignedToSigned(unsignedByteToInt(b1) >> 4, 4);
        return (float) (b * Math.pow(10, lsb));
    }

    public static float bytesToFloat(byte b0, byte b1, byte b2, byte b3) {
        // A 24-bit signed little-endian mantissa is multiplied by ten to the power of b3, read as
        // a signed byte: 0x10, 0x27, 0x00, 0xFE gives 10000 times 10^-2, which is 100.0.
        int b = unsignedToSigned(unsignedByteToInt(b0)
                + (unsignedByteToInt(b1) << 8) + (unsignedByteToInt(b2) << 16), 24);
        return (float) (b * Math.pow(10, b3));
    }

    public static byte[] getUINT16Bytes(int i) {
        // These writers put out little-endian bytes and drop any higher bits, so
        // getUINT16Bytes(0x12345) gives {0x45, 0x23}.
        byte[] b = new byte[2];
        b[0] = (byte) (i & 0xFF);
        b[1] = (byte) ((i >> 8) & 0xFF);
        return b;
    }

    public static byte[] getUINT24Bytes(int i) {
        byte[] b = new byte[3];
        b[0] = (byte) (i & 0xFF);
        b[1] = (byte) ((i >> 8) & 0xFF);
        b[2] = (byte) ((i >> 16) & 0xFF);
        return b;
    }

    public static byte[] getUINT32Bytes(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (i & 0xFF);
        b[1] = (byte) ((i >> 8) & 0xFF);
        b[2] = (byte) ((i >> 16) & 0xFF);
        b[3] = (byte) ((i >> 24) & 0xFF);
        return b;
    }

    public static byte getUINT8Byte(int i) {
        return (byte) (i & 0xFF);
    }

    /**
     * Parse a byte to an int number (0 ~ 255)
     */
    public static int getUInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Parse 2 bytes to an int number (0 ~ 65535). Big endian style.
     */
    public static int getUInt(byte b0, byte b1) {
        // Big-endian, so (0x12, 0x34) gives 0x1234, the reverse of getUIntLessEndian.
        return ((b0 & 0xFF) << 8) | (b1 & 0xFF);
    }

    /**
     * Parse 4 bytes to an int number. Big endian style.
     */
    public static int getUInt(byte b0, byte b1, byte b2, byte b3) {
        // When b0 has its top bit set the int comes out negative; for example 0xFF, 0, 0, 0 gives
        // -16777216.
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8)
                | (b3 & 0xFF);
    }

    /**
     * Parse 2 bytes to an int number (0 ~ 65535). Little endian style.
     */
    public static int getUIntLessEndian(byte b0, byte b1) {
        return (b0 & 0xFF) | ((b1 & 0xFF) << 8);
    }

    /**
     * Parse 3 bytes to an int number (0 ~ 16777215). Little endian style.
     */
    public static int getUIntLessEndian(byte b0, byte b1, byte b2) {
        return (b0 & 0xFF) | ((b1 & 0xFF) << 8) | ((b2 & 0xFF) << 16);
    }

    /**
     * Parse 4 bytes to an int number. Little endian style.
     */
    public static int getUIntLessEndian(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF) | ((b1 & 0xFF) << 8) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 24);
    }

    /**
     * Translate a signed number to 2's complement
     */
    public static int intToSignedBits(int i, int size) {
        if (i < 0) {
            // Maps a negative value into the unsigned size-bit range: with size 8, -1 becomes 255
            // and -128 becomes 128. Positive values pass through without a range check.
            i = (1 << (size - 1)) + (i & ((1 << (size - 1)) - 1));
        }
        return i;
    }

    /**
     * Signed byte to unsigned int
     */
    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Read the low size bits as a signed number
     */
    public static int unsignedToSigned(int unsigned, int size) {
        // When bit size-1 is set, the result is minus (2^(size-1) minus the lower bits), so with
        // size 12, 0xFFF becomes -1 and 0x800 becomes -2048; bits above size are dropped in that
        // case and kept otherwise.
        if ((unsigned & (1 << (size - 1))) != 0) {
            unsigned = ((1 << (size - 1)) - (unsigned & ((1 << (size - 1)) - 1)));
            unsigned = unsigned * -1;
        }
        return unsigned;
    }

}
