/*
 * Turns a drawn pattern into a compact string. Each cell becomes one byte equal to column plus
 * three times row, so row 1, column 2 gives 5. The bytes are then Base64-encoded without line
 * breaks.
 */
package com.dorvivia.clean.applock.widget;

import android.util.Base64;

import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;

import java.util.List;

public final class PatternEncoder {
    public static String encode(List<CustomPatternView.CustomPatternCell> list) {
        int size = list.size();
        byte[] bytes = new byte[size];

        for (int i = 0; i < size; i++) {
            CustomPatternView.CustomPatternCell cell = list.get(i);
            bytes[i] = (byte) (cell.column + 3 * cell.row);
        }
        
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
