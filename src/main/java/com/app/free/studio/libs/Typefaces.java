/*
 * Loads typefaces for clock and lock-screen text views, choosing each font from an integer
 * preference. Asset fonts are cached by file name in a shared, synchronized table, so each file is
 * read from assets once per cache lifetime. applyFont reads the stored index for a preference key,
 * with a per-key default from fontIndexForKey, and maps it to an asset font or a built-in family
 * and style. Final and non-final loads number the fonts differently, so the same stored index can
 * produce different typefaces on the two paths.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.Hashtable;

public final class Typefaces {
    /**
     * Asset files used by the final-load path, indexed 0 to 5; an index of 6 or more falls through
     * to the built-in families.
     */
    public static final String[] fontFiles = new String[]{"clock.ttf", "clock2.ttf", "clock3.ttf", "clock4.ttf", "clock5.ttf", "clock7.ttf"};
    /**
     * Guarded by its own monitor in loadTypeface and clearCache, so the check-then-put sequence
     * stays atomic.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    /**
     * Returns the cached typeface for the asset path, creating it on first use. Returns null when
     * creation throws; nothing is stored then, so a later call tries the asset again.
     */
    public static Typeface loadTypeface(Context c, String typefaceFile) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(typefaceFile)) {
                try {
                    typefaceCache.put(typefaceFile, Typeface.createFromAsset(c.getAssets(), typefaceFile));
                } catch (Exception e) {
                    Log.e("Typefaces", "Could not get typeface '" + typefaceFile + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(typefaceFile);
        }
    }

    public static void clearCache() {
        synchronized (typefaceCache) {
            typefaceCache.clear();
        }
    }

    /**
     * Default font index for a preference key when no value is stored: 8 for lock text, 7 for
     * operator and pin pattern, otherwise 0.
     */
    public static int fontIndexForKey(String key) {
        return "key_clock_font".equals(key) || "key_date_font".equals(key) || "key_battery_font".equals(key) || "key_pin_num_font".equals(key) ? 0 : "key_lock_text_font".equals(key) ? 8 : ("key_operator_font".equals(key) || "key_pin_pattern_font".equals(key)) ? 7 : 0;
    }

    /**
     * Applies the font stored under prefKey to tv. When no usable typeface results, the view's
     * current typeface is left unchanged.
     */
    public static void applyFont(Context c, String prefKey, TextView tv, boolean finalLoad) {
        Typeface tf = null;
        int style = Typeface.ITALIC;
        // A stored value takes precedence; the key-specific default applies only when the
        // preference is absent.
        int fontIdx = LockScreenUtils.getIntPref(c, prefKey, fontIndexForKey(prefKey));
        if (finalLoad) {
            // Final load: indexes 0 to 5 pick an asset file. For example, index 2 loads
            // clock3.ttf.
            if (fontIdx < fontFiles.length) {
                // The second loadTypeface call is served from the cache, so the asset is read only
                // once.
                if (loadTypeface(c, fontFiles[fontIdx]) != null) {
                    tv.setTypeface(loadTypeface(c, fontFiles[fontIdx]));
                    return;
                }
                return;
            }
            // Indexes 6 to 12 select a built-in family and style. Index 13 clears tf and applies
            // nothing. Any other index keeps SERIF with the initial ITALIC style.
            tf = Typeface.SERIF;
            switch (fontIdx) {
                case 6:
                    tf = Typeface.SERIF;
                    style = Typeface.ITALIC;
                    break;
                case 7:
                    tf = Typeface.SERIF;
                    style = Typeface.BOLD_ITALIC;
                    break;
                case 8:
                    tf = Typeface.SERIF;
                    style = Typeface.BOLD;
                    break;
                case 9:
                    tf = Typeface.SANS_SERIF;
                    style = Typeface.ITALIC;
                    break;
                case 10:
                    tf = Typeface.SANS_SERIF;
                    style = Typeface.BOLD;
                    break;
                case 11:
                    tf = Typeface.MONOSPACE;
                    style = Typeface.BOLD;
                    break;
                case 12:
                    tf = Typeface.MONOSPACE;
                    style = Typeface.ITALIC;
                    break;
                case 13:
                    tf = null;
                    break;
            }
            if (tf != null) {
                tv.setTypeface(tf, style);
                return;
            }
            return;
        }
        // Non-final numbering: 0 to 6 are built-in family and style pairs, and 7 to 10 are asset
        // fonts. For example, index 7 gives clock.ttf here, but SERIF BOLD_ITALIC on the final
        // path.
        switch (fontIdx) {
            case 0:
                tf = Typeface.SERIF;
                style = Typeface.ITALIC;
                break;
            case 1:
                tf = Typeface.SERIF;
                style = Typeface.BOLD_ITALIC;
                break;
            case 2:
                tf = Typeface.SERIF;
                style = Typeface.BOLD;
                break;
            case 3:
                tf = Typeface.SANS_SERIF;
                style = Typeface.ITALIC;
                break;
            case 4:
                tf = Typeface.SANS_SERIF;
                style = Typeface.BOLD;
                break;
            case 5:
                tf = Typeface.MONOSPACE;
                style = Typeface.BOLD;
                break;
            case 6:
                tf = Typeface.MONOSPACE;
                style = Typeface.ITALIC;
                break;
            // A style of -1 marks an asset typeface that is applied as loaded, without a style
            // argument.
            case 7:
                tf = loadTypeface(c, "clock.ttf");
                style = -1;
                break;
            case 8:
                tf = loadTypeface(c, "slide.ttf");
                style = -1;
                break;
            case 9:
                tf = loadTypeface(c, "clock6.ttf");
                style = -1;
                break;
            case 10:
                tf = loadTypeface(c, "clock7.ttf");
                style = -1;
                break;
        }
        // Reached for unmapped indexes, or when an asset failed to load.
        if (tf == null) {
            return;
        }
        if (style != -1) {
            tv.setTypeface(tf, style);
        } else {
            tv.setTypeface(tf);
        }
    }
}
