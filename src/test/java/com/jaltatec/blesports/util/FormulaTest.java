/*
 * Checks that Formula turns steps into distance using the saved stride and unit without dropping
 * the fraction: 1000 × 70 cm is 0.7 km, and 0.7 / 1.609344 is about 0.435 miles.
 */
package com.jaltatec.blesports.util;

import com.jaltatec.blesports.setting.SettingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FormulaTest {
    /** 1000 steps at a 70 cm stride are 0.7 km, or 0.435 miles: the fraction stays. */
    @Test
    public void distanceKeepsItsFraction() {
        SettingConfig.saveStride(70);
        SettingConfig.saveUnitNoSync(SettingConfig.UNIT_METRIC);
        assertEquals(0.7, Formula.getDistanceKmOrMile(1000), 1e-9);
        // The unit is switched away from metric; the expected 0.435 shows this yields miles.
        SettingConfig.saveUnitNoSync(1);
        assertEquals(0.435, Formula.getDistanceKmOrMile(1000), 0.001);
    }
}
