/*
 * Provides static helpers for string concatenation, StringBuilder appends, count logging and a
 * default-preferences boolean lookup; the class holds no state and cannot be instantiated.
 */
package util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.List;

import jp.quasatro.util.MyLog;

/**
 * Small string helpers shared by the parsers, generators and loggers.
 */
public final class HtmlBuilder {
    private HtmlBuilder() {
    }

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String head, Object middle, Object tail) {
        // Concatenation turns null into the text null, so concat("a", null, 1) gives "anull1".
        return head + middle + tail;
    }

    public static String padStart(String pad, int value) {
        // This only prepends and does not pad to a width: padStart("0", 7) gives "07", and
        // padStart("0", 12) gives "012".
        return pad + value;
    }

    public static void appendAll(StringBuilder sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
    }

    public static void appendSequence(StringBuilder sb, String... parts) {
        // Same as appendAll: the parts go in order with no separator.
        appendAll(sb, parts);
    }

    public static void log(List<?> items, StringBuilder sb) {
        // Appends the item count to the caller's builder, so sb is changed in place and ends with
        // the count; a null list throws.
        MyLog.d(sb.append(items.size()).toString());
    }

    public static void logCount(List<?> items, StringBuilder sb) {
        log(items, sb);
    }

    /** The default shared preferences' boolean; the label only names the call in errors. */
    public static boolean getBoolean(Context context, int unused, String label, String key, boolean defValue) {
        // The result depends only on key and defValue, and defValue is returned when nothing is
        // stored under key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
