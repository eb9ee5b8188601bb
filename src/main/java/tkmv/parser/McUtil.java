/*
 * Static string helpers that take the URL out of a CSS background-image:url(...) value and turn
 * empty strings into null.
 */
package tkmv.parser;

import jp.quasatro.util.StringUtil;

public final class McUtil {

    public static final McUtil INSTANCE = new McUtil();

    private McUtil() {}

    /**
     * Example: "background-image:url(a.png)" gives "a.png".
     */
    public static String extractImageUrlFromBackgroundImageUrl(String style) {

        return StringUtil.INSTANCE.extractBetweenString(style, "background-image:url(", ")");
    }

    public static String nullIfEmpty(String value) {

        if (value == null) {
            return null;
        }

        // 空文字は null
        if (value.length() == 0) {
            return null;
        }

        return value;
    }
}
