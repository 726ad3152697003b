/*
 * Holds per-hour step counts, keyed by hour, and prints them indented with one "hour=step" line
 * per entry.
 */
package com.jaltatec.library.ble.protocol;

import android.util.SparseIntArray;

public class HourStepData extends AData
{
    public SparseIntArray hourStepMap;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("      {\n");
        sb.append("            hourStepMap={\n");
        // A null map prints as an empty block and does not throw.
        for (int i = 0; hourStepMap != null && i < hourStepMap.size(); i++)
        {
            sb.append("                " + hourStepMap.keyAt(i) + "=" + hourStepMap.valueAt(i) + "  (hour=step)\n");
        }
        sb.append("            }\n");
        return sb.append("      }\n").toString();
    }
}
