/*
 * Static string helpers: a mapping from a numeric type code to a label, and concatenation of two
 * or three values through StringBuilder.
 */
package app.util;

public abstract class StringUtil2 {
    public static String typeName(int type) {
        if (type == 1) {
            return "ctv";
        }
        if (type == 2) {
            return "mobile";
        }
        if (type == 3) {
            return "other";
        }
        // Codes other than 1 to 3 end here, and throwing null raises a NullPointerException.
        throw null;
    }

    public static String concatTwo(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static String concatThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * The char goes last, so ("a", "b", '!') gives "ab!".
     */
    public static String concatWithChar(String first, String second, char c) {
        return new StringBuilder(first).append(second).append(c).toString();
    }
}
