/*
 * A two-value enum; by declaration order MALE has ordinal 0 and FEMALE 1.
 */
package com.jaltatec.library.ble.protocol;

public enum Gender
{
    MALE, FEMALE
}
