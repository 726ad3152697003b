/*
 * Computes walking distance from step count, height and gender, converts it to yards for imperial
 * units, and estimates calories from weight, time and steps.
 */
package com.jaltatec.library.ble.protocol;

import com.jaltatec.library.utils.UnitConverter;

public class Formula
{
    public static int getDistanceMetreOrYard(int step, int height, Gender gender, Unit unit)
    {
        // Example: 1000 steps, height 170, male gives a stride of 70.55, cut to 70, so 1000 × 70 /
        // 100 = 700 metres.
        int distance = (int)calculateDistance(step, (int)getStride(gender, height));

        if (unit == Unit.IMPERIAL)
        {
            distance = UnitConverter.metre2YardNoRound(distance);
        }

        return distance;
    }

    public static double getCalories(int weight, int time, int step)
    {
        return step * weight * time * 6.92d / (1000*1000);
    }



    public static double getStride(Gender gender, int height)
    {
        // The result is a fraction of height in the same unit as height.
        return gender == Gender.MALE ? 0.415 * height : 0.413 * height;
    }

    private static double calculateDistance(int step, int stride)
    {
        return (double) step * stride / 100.0;
    }
}
