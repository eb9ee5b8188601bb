/*
 * Holds the app's color scheme as shared static fields: text colors, CSS color strings, list
 * backgrounds and a category gradient. The static initializer sets a black scheme. applyTheme then
 * overwrites the fields from one of six branches chosen by its theme argument, and afterwards lets
 * stored string preferences override single values. getThemeResId and isLightTheme read only
 * themeStyle, so they reflect the latest applyTheme call. Each call replaces the scheme for every
 * reader of these fields.
 */
package tkmv.model;

import tkmv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkUtil;

public abstract class Theme {

    /**
     * Used for both the initial gradient and every gradient rebuilt by applyTheme.
     */
    public static final GradientDrawable.Orientation defaultOrientation = GradientDrawable.Orientation.TOP_BOTTOM;

    /**
     * Supplies the default for bodyTextColorValue in applyTheme.
     */
    public static ThemeColor themeColor;
    public static int titleTextColor;
    public static int dateTextColor;
    public static int bodyTextColorValue;
    public static int emphasisTextColor;
    /**
     * Holds an android.R.style id, either Theme_Black or Theme_Light. The rest of the class
     * compares against those two.
     */
    public static int themeStyle;
    public static String cssBaseColor;
    public static String cssBgColor;
    public static String cssClearBgColor;
    public static String cssEmColor;
    public static String cssAnchorColor;
    public static int listDividerColor;
    public static int categoryBgResource1;
    public static int categoryBgResource2;
    public static GradientDrawable categoryGradient;
    /**
     * Alpha 192 of 255. applyTheme derives its RGB from mainViewListBgColor.
     */
    public static int mainViewListBgColorTranslucent;
    public static int mainViewListBgColor;
    /**
     * No switch branch changes this, so only the static default and the preference set it.
     */
    public static int mainViewListBgColorForSelection;

    static {
        int[] colors = {0xE0FFDCA1, 0xE0FFDC94};
        // This first drawable has no corner radius, unlike the ones applyTheme builds.
        GradientDrawable drawable = new GradientDrawable(defaultOrientation, colors);
        themeColor = new ThemeColor(Color.WHITE);
        titleTextColor = Color.YELLOW;
        dateTextColor = Color.GRAY;
        bodyTextColorValue = Color.WHITE;
        emphasisTextColor = Color.RED;
        themeStyle = android.R.style.Theme_Black;
        cssBaseColor = "white";
        cssBgColor = "black";
        cssClearBgColor = "black";
        cssEmColor = "yellow";
        cssAnchorColor = "#A0A0FF";
        listDividerColor = Color.LTGRAY;
        categoryGradient = drawable;
        categoryBgResource1 = 0xffe050;
        categoryBgResource2 = 0xffa010;
        mainViewListBgColorTranslucent = Color.argb(192, 255, 255, 255);
        mainViewListBgColor = Color.argb(0, 0, 0, 0);
        mainViewListBgColorForSelection = Color.rgb(255, 165, 0);
    }

    /**
     * Any style other than Theme_Black maps to the light app theme.
     */
    public static int getThemeResId() {
        // app theme style resource ids (black / white)
        return themeStyle == android.R.style.Theme_Black ? R.style.AppTheme_Black : R.style.AppTheme_Light;
    }

    /**
     * Returns defVal when the key is missing or its string fails Color.parseColor, and logs the
     * failure. For example, "#00FF00" gives opaque green and "red" a named color, while "xyz"
     * keeps defVal.
     */
    public static int readColorPref(SharedPreferences prefs, String key, int defVal) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return defVal;
        }

        try {
            return Color.parseColor(value);

        } catch (IllegalArgumentException e) {
            MyLog.e(e);
            return defVal;
        }
    }

    /**
     * True only after applyTheme has taken a branch other than the Theme_Black case. It is false
     * in the static default state.
     */
    public static boolean isLightTheme() {
        return themeStyle == android.R.style.Theme_Light;
    }

    /**
     * Sets a preset, then overlays preferences. Every field set in the switch is read back as the
     * default of its preference, so the switch must run first. context is used only for the
     * gradient's corner radius; preferences come from MyContext's context. For example, theme 2
     * with no stored values gives Theme_Light, blue titles, black body text, a white list
     * background and translucent argb(192, 255, 255, 255).
     */
    public static void applyTheme(Context context, int theme) {

        // Shadows the static field of the same name, so the assignment after the switch needs the
        // Theme prefix.
        ThemeColor themeColor;

        // Cases 1 to 3 and the two android style ids pick named presets. Any other value gets the
        // same values as the Theme_Light case.
        switch (theme) {
            case 1:
                themeStyle = android.R.style.Theme_Light;

                categoryBgResource1 = 0xb4f0e2;
                categoryBgResource2 = 0x47fcd4;

                titleTextColor = Color.BLUE;
                dateTextColor = Color.GRAY;
                emphasisTextColor = Color.RED;

                cssBaseColor = "black";
                cssBgColor = "#E0FFE0";
                cssClearBgColor = "white";
                cssEmColor = "blue";
                cssAnchorColor = "#208020";   // 少し暗めの緑

                listDividerColor = Color.rgb(0xcc, 0xcc, 0xcc);
                mainViewListBgColor = Color.WHITE;

                themeColor = new ThemeColor(Color.BLACK);
                break;

            case 2:
                // ピンク
                themeStyle = android.R.style.Theme_Light;

                categoryBgResource1 = 0xffd8e6;
                categoryBgResource2 = 0xffcbde;

                titleTextColor = Color.BLUE;
                dateTextColor = Color.GRAY;
                emphasisTextColor = Color.RED;

                cssBaseColor = "black";
                cssBgColor = "#ffe5ef";
                cssClearBgColor = "white";
                cssEmColor = "blue";
                cssAnchorColor = "#208020";   // 少し暗めの緑

                listDividerColor = Color.rgb(0xcc, 0xcc, 0xcc);
                mainViewListBgColor = Color.WHITE;

                themeColor = new ThemeColor(Color.BLACK);
                break;

            case 3:
                // 薄紫
                themeStyle = android.R.style.Theme_Light;

                categoryBgResource1 = 0xa4e5ff;
                categoryBgResource2 = 0xbfd7ff;

                titleTextColor = Color.BLUE;
                dateTextColor = Color.GRAY;
                emphasisTextColor = Color.RED;

                cssBaseColor = "black";
                cssBgColor = "#f0f0ff";
                cssClearBgColor = "white";
                cssEmColor = "blue";
                cssAnchorColor = "#208020";   // 少し暗めの緑

                listDividerColor = Color.rgb(0xcc, 0xcc, 0xcc);
                mainViewListBgColor = Color.rgb(0xf0, 0xf0, 0xff);

                themeColor = new ThemeColor(Color.BLACK);
                break;

            // The only branch that sets Theme_Black and white body text. Its emphasis color is a
            // lighter red than Color.RED.
            case android.R.style.Theme_Black:
                // black theme
                themeStyle = android.R.style.Theme_Black;

                categoryBgResource1 = 0xffdca1;
                categoryBgResource2 = 0xffdc94;

                titleTextColor = Color.YELLOW;
                dateTextColor = Color.GRAY;
                emphasisTextColor = Color.rgb(0xff, 0x40, 0x40);

                cssBaseColor = "white";
                cssBgColor = "black";
                cssClearBgColor = "black";
                cssEmColor = "yellow";
                cssAnchorColor = "#A0A0FF";

                listDividerColor = Color.rgb(0x33, 0x33, 0x33);
                mainViewListBgColor = Color.BLACK;

                themeColor = new ThemeColor(Color.WHITE);
                break;

            case android.R.style.Theme_Light:
                // light theme
                themeStyle = android.R.style.Theme_Light;

                categoryBgResource1 = 0xffdca1;
                categoryBgResource2 = 0xffdc94;

                titleTextColor = Color.BLUE;
                dateTextColor = Color.GRAY;
                emphasisTextColor = Color.RED;

                cssBaseColor = "black";
                cssBgColor = "white";
                cssClearBgColor = "white";
                cssEmColor = "blue";
                cssAnchorColor = "#208020";   // 少し暗めの緑

                listDividerColor = Color.rgb(0xcc, 0xcc, 0xcc);
                mainViewListBgColor = Color.WHITE;

                themeColor = new ThemeColor(Color.BLACK);
                break;

            default:
                // default light theme
                themeStyle = android.R.style.Theme_Light;

                categoryBgResource1 = 0xffdca1;
                categoryBgResource2 = 0xffdc94;

                titleTextColor = Color.BLUE;
                dateTextColor = Color.GRAY;
                emphasisTextColor = Color.RED;

                cssBaseColor = "black";
                cssBgColor = "white";
                cssClearBgColor = "white";
                cssEmColor = "blue";
                cssAnchorColor = "#208020";   // 少し暗めの緑

                listDividerColor = Color.rgb(0xcc, 0xcc, 0xcc);
                mainViewListBgColor = Color.WHITE;

                themeColor = new ThemeColor(Color.BLACK);
                break;
        }

        // デフォルトカラーセットを反映する
        Theme.themeColor = themeColor;

        // Preferences come from the file named TkViewer, opened in private mode (0). A missing key
        // keeps the preset value.
        SharedPreferences pref = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);

        // Each override is independent: a bad value for one key only logs and keeps that key's
        // preset.
        titleTextColor = readColorPref(pref, "titleTextColor", titleTextColor);
        dateTextColor = readColorPref(pref, "dateTextColor", dateTextColor);
        // Defaults to the preset's ThemeColor assigned just above, since the switch itself never
        // sets bodyTextColorValue.
        bodyTextColorValue = readColorPref(pref, "bodyTextColor", Theme.themeColor.bodyTextColor);
        emphasisTextColor = readColorPref(pref, "emphasisTextColor", emphasisTextColor);

        // CSS strings are taken as stored, without parsing. Any non-null value, even an empty
        // string, replaces the preset.
        cssBaseColor = noNullToDefault(pref.getString("cssBaseColor", null), cssBaseColor);
        cssBgColor = noNullToDefault(pref.getString("cssBgColor", null), cssBgColor);
        cssClearBgColor = noNullToDefault(pref.getString("cssClearBgColor", null), cssClearBgColor);
        cssEmColor = noNullToDefault(pref.getString("cssEmColor", null), cssEmColor);
        cssAnchorColor = noNullToDefault(pref.getString("cssAnchorColor", null), cssAnchorColor);

        mainViewListBgColor = readColorPref(pref, "mainViewListBgColor", mainViewListBgColor);
        // Recomputed after the background override so the translucent variant follows a stored
        // background. For example, #336699 gives argb(192, 0x33, 0x66, 0x99).
        mainViewListBgColorTranslucent = Color.argb(192,
                Color.red(mainViewListBgColor),
                Color.green(mainViewListBgColor),
                Color.blue(mainViewListBgColor));

        // No branch sets this, so it keeps the static default unless a preference gives one.
        mainViewListBgColorForSelection = readColorPref(pref, "mainViewListBgColorForSelection", mainViewListBgColorForSelection);

        listDividerColor = readColorPref(pref, "listDividerColor", listDividerColor);

        categoryBgResource1 = readColorPref(pref, "mainViewListBgResouceForCategory1", categoryBgResource1);
        categoryBgResource2 = readColorPref(pref, "mainViewListBgResouceForCategory2", categoryBgResource2);
        // Builds a new drawable on each call, replacing the previous one, from both category
        // values after preferences are applied.
        categoryGradient = new GradientDrawable(defaultOrientation, new int[]{
                categoryBgResource1 - 0x20000000, categoryBgResource2 - 0x20000000});
        // Corner radius of 4 dp, converted to pixels with the given context.
        categoryGradient.setCornerRadius(TkUtil.INSTANCE.dipToPixel(context, 4));
    }

    private static String noNullToDefault(String str, String defValue) {
        return str != null ? str : defValue;
    }
}
