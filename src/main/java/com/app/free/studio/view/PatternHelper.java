/*
 * Checks a drawn pattern by turning its cells into a digit string and comparing that with the
 * stored "lock_pattern" preference.
 */
package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.List;

public class PatternHelper {
    private Context context;

    public PatternHelper(Context context) {
        this.context = context;
    }

    /**
     * The match is exact, so the same cells drawn in another order fail.
     */
    public boolean isCorrect(List<LockPatternView.Cell> pattern) {
        return patternToString(pattern).equals(LockScreenUtils.getStringPref(context, "lock_pattern", ""));
    }

    // One digit per cell, row * 3 + column, in drawing order.
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Cells (0,0), (0,1), (0,2), (1,2), (2,2) give "01258"; each index is 0 to 8, so each
            // cell adds one character.
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }
}
