package com.jaltatec.library.ble.protocol;

/**
 * The device's function flag (transparent data byte 19): bit 0 heart rate, 1 sleep, 2 SpO2,
 * 3 thermometer, 4 blood pressure, 5 GPS, 6 run, 7 ECG.
 */
public class PedometerFlagData
{
    public static boolean haveFunction(int functionMask, int functionFlag)
    {
        return (functionFlag & functionMask) == functionMask;
    }
}
