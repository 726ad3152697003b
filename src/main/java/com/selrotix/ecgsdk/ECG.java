/*
 * Binds the native EcgSDK library when the class loads and turns a device packet into an array of
 * signed 16-bit samples.
 */
package com.selrotix.ecgsdk;

public class ECG {
    static {
        System.loadLibrary("EcgSDK");
    }

    static native byte[] decry_calc(byte[] input);

    static void main(String[] args) {
        byte[] dat = new byte[20];
        for (byte i = 0; i < 20; ++i) {
            dat[i] = i;
        }

        decry_calc(dat);

    }

    public static int[] dataFrom(byte[] raw) {
        if (raw[2] == 6) return null;
        byte[] out = decry_calc(raw);
        int[] ret;
        // A first byte of 0xAB repeats every sample, so 20 output bytes give 20 ints instead of
        // 10; each pair is read high byte first, so FF FE gives -2.
        if (raw[0] == (byte) 0xAB) {
            ret = new int[out.length];
        } else {
            ret = new int[out.length / 2];
        }

        int pos = 0;
        for (int i = 0; i < out.length; i += 2) {
            short s = (short) ByteUtil.unsignedToSigned((short) ByteUtil.getUIntLessEndian(out[i + 1], out[i]), 16);
            ret[pos++] = s;
            if (raw[0] == (byte) 0xAB) {
                ret[pos++] = s;
            }
        }
        return ret;
    }
}
