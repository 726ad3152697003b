/*
 * A two-value enum; by declaration order METRIC has ordinal 0 and IMPERIAL 1.
 */
package com.jaltatec.library.ble.protocol;

public enum Unit
{
    METRIC, IMPERIAL
}
