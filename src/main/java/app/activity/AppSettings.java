/*
 * Holds the app's settings as static fields and ConfigValue objects and moves them to and from
 * Android SharedPreferences. loadConfig fills the fields from two stores, a private file named
 * TkViewer and the default preference file, and also fills shared state in ViewerPrefs and
 * TkConfig. saveConfig writes back only the TkViewer set. The getters read the default preference
 * file on each call instead of caching, and the setters at the end write single entries there with
 * apply(). Until loadConfig runs, the static fields hold their initializers.
 */
package app.activity;

import tkmv.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import app.handlers.ComponentActivityBase;

import androidx.preference.PreferenceManager;

import jp.quasatro.util.ConfigValue;
import jp.quasatro.util.ConfigValueKt;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkConfig;

public abstract class AppSettings {

	/**
	 * Reads the stored string on each call. A missing key gives 1, and so does a value that is not
	 * a decimal integer, after the failure is logged; for example "3" returns 3 and "x" returns 1.
	 */
	public static int getIconColor() {
		var context = MyContext.INSTANCE.getContext();
		var sp = PreferenceManager.getDefaultSharedPreferences(context);

		String value = sp.getString("icon_color", null);
		if (value == null) return 1;

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			MyLog.e(e);
		}

		return 1;
	}

	/**
	 * Activity の個別ID発行用
	 */
	public static synchronized long issueActivityId(ComponentActivityBase activity) {
		var context = MyContext.INSTANCE.getContext();
		var sp = PreferenceManager.getDefaultSharedPreferences(context);

		// A missing key reads as 0, so the first id issued is 1 and each later call returns one
		// more than the last. The method is synchronized on the class so two callers cannot read
		// the same lastId and hand out the same id.
		long lastId = sp.getLong("ActivityId", 0);

		// The new id is stored in memory at once, so the next call reads it. apply() writes it
		// to disk in the background.
		sp.edit().putLong("ActivityId", lastId + 1).apply();

		return lastId + 1;
	}

	// テーマスタイル決定用値
	public static final int[] iconResIds = {R.drawable.icon_default_holo, R.drawable.icon_default_blue,
			R.drawable.icon_default_green, R.drawable.icon_default_pink, R.drawable.icon_default_sky_blue};
	public static final CharSequence[] colorNames = { "ホワイト", "ブラック", "グリーン", "ピンク", "スカイブルー" };
	/**
	 * Starts as the platform light theme until loadConfig loads it from the TkViewer file.
	 */
	public static final ConfigValue<Integer> themeConfig = new ConfigValue<>( android.R.style.Theme_Light, "Theme");
	/**
	 * Set by loadConfig from the default preference file, with 1 when never stored.
	 */
	public static int iconSet;

	public static int getThemeStyle() {
		// Gives whatever loadConfig last loaded, or the light theme before the first load.
		return themeConfig.getValue();
	}	

	public static final ConfigValue<Boolean> showComposeButtonAtLeftSide = new ConfigValue<>(false, "ShowComposeButtonAtLeftSide");

    /**
	 * ボリュームキーの使い方
	 */
	public static String getVolumeKeySetting() {
		var context = MyContext.INSTANCE.getContext();
		var sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Read on each call, so a change in the default preference file is seen at once; gives
        // "updown" when never set.
        return sp.getString("VolumeKeySetting", "updown");
	}

	/**
     * ハードウェアレイヤーを有効にする
	 */
	public static boolean isUseGpuRendering() {
        var context = MyContext.INSTANCE.getContext();
        var sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Like the toolbar back button setting below, this defaults to true when the key has never
        // been written.
        return sp.getBoolean("UseGpuRendering", true);
	}

	/**
     * ツールバーに戻るボタンを表示する
	 */
	public static boolean isShowBackButtonOnToolbar() {
        var context = MyContext.INSTANCE.getContext();
        var sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("ShowBackButtonOnToolbar", true);
	}

    public static void loadConfig() {

        var context = MyContext.INSTANCE.getContext();
        // This private file holds the values saveConfig writes back.
        var sp = context.getSharedPreferences("TkViewer", Activity.MODE_PRIVATE);

        ConfigValueKt.loadBooleanValue(ViewerPrefs.expandTopItems, sp);
        ConfigValueKt.loadIntValue(themeConfig, sp);

		// ボディ標準フォントサイズ(%)
		fontSize = sp.getInt("FontSize", AppSettings.fontSize);

		// WebViewフォント標準フォントサイズ(%)
		fontSizeWebview = sp.getInt("FontSizeWebview", AppSettings.fontSizeWebview);
		// -1 stands for "same as the body size": with FontSize 90 stored and no FontSizeWebview,
		// this becomes 90. After one load the -1 is gone, so the next saveConfig stores the
		// resolved number.
		if (AppSettings.fontSizeWebview == -1) {
			AppSettings.fontSizeWebview = AppSettings.fontSize;
		}

		AppSettings.bgImagePath = sp.getString("BgImagePath", null);
		AppSettings.bgImageAlpha = sp.getInt("BgImageAlpha", 64);	// ALPHA-64

		// DEBUG
		TkConfig config = TkConfig.INSTANCE;
		// The current debug flag serves as the default, so a missing key leaves TkConfig
		// unchanged.
		config.setDebugMode(sp.getBoolean("DebugMode", config.getDebugMode()));

        // 「,」区切りの非表示メニューリスト
        String hideMenuSaveString = sp.getString("HideMenu", "");
        String hideMenuString = hideMenuSaveString;

		// 前回の値をクリアする
        ViewerPrefs.valueCache.clear();

		// 「,」で分解してMapに保存する (空文字列は要素なし)
		String[] hideMenuKeys = hideMenuString.isEmpty() ? new String[0] : hideMenuString.split(",");
		// An empty saved string gives no keys rather than the single empty key that split would
		// return. Every listed key maps to true; only keys are saved, so any value put in
		// valueCache comes back as true. Keys must not contain a comma, or they come back split
		// into two keys.
		for (String key : hideMenuKeys)
            ViewerPrefs.valueCache.put(key, true);

		String defaultOrder = null;
		String homeOrderString = sp.getString("HomeOrder", defaultOrder);
		// A missing HomeOrder leaves expandedTopicIds null, while a stored empty string gives an
		// empty array. saveConfig keeps that difference, writing "" for an empty array and nothing
		// for null.
		if (homeOrderString != null) {
			// 「,」で分解して保存する (空文字列は要素なし)
            ViewerPrefs.expandedTopicIds = homeOrderString.isEmpty() ? new String[0] : homeOrderString.split(",");

			// 旧名称を現在の名称に置き換える
            for (var i = 0; i < ViewerPrefs.expandedTopicIds.length; i++) {
				// Renames three legacy entry names to their current names in place; any other
				// entry is kept as it is.
				switch (ViewerPrefs.expandedTopicIds[i]) {
					case "ボイス" -> ViewerPrefs.expandedTopicIds[i] = "最新のつぶやき";
                    case "ボイスでつぶやく" -> ViewerPrefs.expandedTopicIds[i] = "つぶやく";
                    case "自分のボイス" -> ViewerPrefs.expandedTopicIds[i] = "自分のつぶやき";
                    default -> {
                    }
                }
            }
        } else {
            ViewerPrefs.expandedTopicIds = null;
        }

        var context1 = MyContext.INSTANCE.getContext();
        // The values below come from the default preference file, not TkViewer, and saveConfig
        // does not write them back.
        var sp2 = PreferenceManager.getDefaultSharedPreferences(context1);

        // ホームコメント IINE 本文マージONOFF
        ViewerPrefs.showHints = sp2.getBoolean("ShowHomeNormalIineComment", true);

        // ホームコメント IINE 本文マージTEXT, IMAGES
        ViewerPrefs.debugMode = sp2.getBoolean("ShowHomeNormalIineCommentAsText", false);

        // ホーム画像表示
        ViewerPrefs.showImages = sp2.getBoolean("ShowHomeProfileOrCommunityImage", true);

        // フッターのボタン
        ConfigValueKt.loadBooleanValue(showComposeButtonAtLeftSide, sp2);

        AppSettings.showToolbar = sp2.getBoolean("ShowToolbar", true);
        AppSettings.iconSet = sp2.getInt("icon_set", 1);
        AppSettings.useImageAlphaAnimation = sp2.getBoolean("UseImageAlphaAnimation", true);

        String gestureStartAreaValue = sp2.getString("GestureStartArea", "side");
        // A null or unrecognized value falls back to Side, the same as the default "side".
        AppSettings.gestureStartArea = gestureStartAreaValue == null ? GestureArea.Side : switch (gestureStartAreaValue) {
            case "side" -> GestureArea.Side;
            case "screen" -> GestureArea.Screen;
            case "left" -> GestureArea.LeftSide;
            case "right" -> GestureArea.RightSide;
            default -> GestureArea.Side;
        };
        AppSettings.gestureSideRange = sp2.getInt("GestureSideRange", 8);	// 8%

        // 画像キャッシュ期限
        String imageCacheDurationDay = sp2.getString("ImageCacheDurationDay", "7");
        try {
            // On a parse failure the field keeps its previous value, either its initializer or
            // what an earlier load set, and only a log entry records it; the three parses below
            // behave the same way.
            AppSettings.imageCacheDurationDay = Integer.parseInt(imageCacheDurationDay);
        } catch (NumberFormatException e) {
            MyLog.e(e);
        }

        // ホーム画像サイズ
        String homePictureSize = sp2.getString("HomePictureSize", "50");
        try {
            AppSettings.homePictureSize = Integer.parseInt(homePictureSize);
        } catch (NumberFormatException e) {
            MyLog.e(e);
        }

        // ホームデータ取得条件（デフォルト7件）
        String pageCountString = sp2.getString("HomeEntryCount", "7");
        try {
            ViewerPrefs.defaultPageCount = Integer.parseInt(pageCountString);
        } catch (NumberFormatException e) {
            MyLog.e(e);
        }

        //  画面の向き
        String screenOrientationString = sp2.getString("ScreenOrientation", "-1");
        try {
            // The default "-1" is the value of ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
            // matching the field's initializer.
            AppSettings.screenOrientation = Integer.parseInt(screenOrientationString);
        } catch (NumberFormatException e) {
            MyLog.e(e);
        }
    }

	public static void saveConfig() {
		// Every elapsed-time log below is measured from this start time.
		long t1 = System.currentTimeMillis();

		MyLog.d("config save: start ----------------------------------------");

        var context = MyContext.INSTANCE.getContext();
        var sp = context.getSharedPreferences("TkViewer", Activity.MODE_PRIVATE);
        var ed = sp.edit();

        ConfigValueKt.saveBooleanValue(ViewerPrefs.expandTopItems, ed);
        ConfigValueKt.saveIntValue(themeConfig, ed);

		// ボディ標準フォントサイズ(%)
		ed.putInt("FontSize", fontSize);

		// WebViewフォント標準フォントサイズ(%)
		ed.putInt("FontSizeWebview", fontSizeWebview);

		ed.putString("BgImagePath", bgImagePath);
		ed.putInt("BgImageAlpha", bgImageAlpha);

		// DEBUG
		ed.putBoolean("DebugMode", TkConfig.INSTANCE.getDebugMode());

		MyLog.dWithElapsedTime(" [{elapsed}ms] config save: x1", t1);

        var saveString = new StringBuilder(4096);
        var isFirst = true;
        // Joins the keys with commas and no trailing comma: keys a and b give "a,b", and an empty
        // map gives "", which loadConfig reads back as no keys. The order follows the map's
        // keySet.
        for (var key : ViewerPrefs.valueCache.keySet()) {
            if (!isFirst) {
                saveString.append(",");
            }
            isFirst = false;

            saveString.append(key);
        }
        // 「,」区切り文字列を保存する
        ed.putString("HideMenu", saveString.toString());

		MyLog.dWithElapsedTime(" [{elapsed}ms] config save: x2", t1);

		// When the order is null nothing is put, so any HomeOrder already stored stays unchanged
		// and is read again on the next load.
		if (ViewerPrefs.expandedTopicIds != null) {
            saveString = new StringBuilder(4096);
            isFirst = true;
            for (var value : ViewerPrefs.expandedTopicIds) {
                if (!isFirst) {
                    saveString.append(",");
                }
                isFirst = false;
                saveString.append(value);
            }
            //
            // 「,」区切り文字列を保存する
            //
            ed.putString("HomeOrder", saveString.toString());

            MyLog.dWithElapsedTime(" [{elapsed}ms] config save: x3[" + ViewerPrefs.expandedTopicIds.length + "]", t1);
            MyLog.d("  config, home order[" + saveString.toString() + "]");
        }

        // コミット
        ed.apply();

		// apply() returns before the disk write completes, so this time does not include the
		// write.
		MyLog.dWithElapsedTime(" [{elapsed}ms] config save: done", t1);

    }

    public static String bgImagePath = null;			// 背景画像のパス
    public static int bgImageAlpha = 64;				// 背景画像のアルファ

    public static int fontSize = 80;					// body標準フォントサイズ(%)
    /**
     * -1 means follow fontSize until loadConfig resolves it.
     */
    public static int fontSizeWebview = -1;			//  WebView標準フォントサイズ(%)

    /**
     * 画像キャッシュ期限(日)
     */
    public static int imageCacheDurationDay = 7;

    public static int homePictureSize = 50;	           // ホーム画像サイズ

    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;	//  画面の向き (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, etc)


	public static boolean showToolbar = true;
	public static boolean useImageAlphaAnimation = true;

    public static GestureArea gestureStartArea = GestureArea.Side;
    public static int gestureSideRange = 8;	// 8%





    /**
     * Both keys go through one editor, so they are applied together.
     */
    public static void setDiaryPrivacyGroup(String selectedGroupType, String selectedGroupName) {
        MyLog.d("setDiaryPrivacyGroupTypeName:" + selectedGroupType + "," + selectedGroupName);

        var context = MyContext.INSTANCE.getContext();
        var sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor ed = sp.edit();
        ed.putString("DiaryPrivacyGroupType", selectedGroupType);
        ed.putString("DiaryPrivacyGroupName", selectedGroupName);
        ed.apply();
    }

    public static void setDiaryPrivacyVisibility(String visibility) {
        MyLog.d("setDiaryPrivacyVisibility:" + visibility);

        var context = MyContext.INSTANCE.getContext();
        var sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor ed = sp.edit();
        ed.putString("DiaryPrivacyVisibility", visibility);
        ed.apply();
    }

	public static void setVoicePrivacyVisibility(String visibility) {
		MyLog.d("setVoicePrivacyVisibility:" + visibility);

        var context = MyContext.INSTANCE.getContext();
        var sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor ed = sp.edit();
		ed.putString("VoicePrivacyVisibility", visibility);
		ed.apply();
    }

    /**
     * Stores the id together with the current time in whole seconds since the epoch; the integer
     * division drops the milliseconds.
     */
    public static void setKillActivityId(long lastId) {

        var context = MyContext.INSTANCE.getContext();
        var sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("KillActivityId", lastId);
        ed.putLong("KillActivityTime", System.currentTimeMillis() / 1000);
        ed.apply();

    }

 }
