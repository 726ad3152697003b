package com.jaltatec.library.utils;

/**
 * The byte helpers of the ECG SDK glue, the fullest copy of them, under the library's name.
 */
public class ByteUtil extends com.selrotix.ecgsdk.ByteUtil {
}
