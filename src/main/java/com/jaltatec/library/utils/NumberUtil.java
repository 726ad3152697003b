package com.jaltatec.library.utils;

/**
 * Number helpers.
 */
public class NumberUtil {

    /**
     * The first decimal digit of value rounded to one decimal, e.g. 37.3f gives 3.
     */
    public static int getBitDigit1(float value) {
        return Math.round(value * 10) % 10;
    }
}
