package com.jaltatec.library.utils;

import android.util.SparseBooleanArray;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView helpers.
 */
public class ListViewUtil {

    /**
     * Positions checked now, in ascending order; empty when none is checked or the list has no
     * choice mode.
     */
    public static List<Integer> getCheckedItemPositions(ListView listView) {
        List<Integer> positions = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    positions.add(checked.keyAt(i));
                }
            }
        }
        return positions;
    }
}
