/*
 * Holds viewer preferences as static fields with built-in defaults. expandTopItems wraps a Boolean
 * defaulting to false under the name "ExpandTopItems".
 */
package app.activity;

import java.util.HashMap;

import jp.quasatro.util.ConfigValue;

public abstract class ViewerPrefs {

	public static int defaultPageCount = 7;
	public static boolean debugMode = false;
	public static String[] expandedTopicIds;
	public static final HashMap valueCache = new HashMap();

	public static boolean showHints = true;
	
	public static boolean showImages = true;


	/**
	 * 一番上の項目を開くか
	 */
	public static final ConfigValue expandTopItems = new ConfigValue<Boolean>(Boolean.FALSE, "ExpandTopItems");

}
