/*
 * Immutable wrapper for one body text color, compared and hashed by that int alone.
 * Theme.applyTheme reads it as the default for bodyTextColorValue.
 */
package tkmv.model;

public final class ThemeColor {
    public final int bodyTextColor;

    public ThemeColor(int bodyTextColor) {
        this.bodyTextColor = bodyTextColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ThemeColor)) return false;
        ThemeColor that = (ThemeColor) o;
        return bodyTextColor == that.bodyTextColor;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so Color.WHITE hashes to -1.
        return Integer.hashCode(bodyTextColor);
    }

    @Override
    public String toString() {
        return "DefaultThemeColor(bodyTextColor=" + bodyTextColor + ")";
    }
}
