/*
 * Turns two integer settings into static values shared by the viewer. These are three text sizes,
 * a WebView zoom density and a CSS body size percentage. applyTextSettings must run before readers
 * use them, or the defaults apply.
 */
package app.activity;

import android.webkit.WebSettings.ZoomDensity;

import jp.quasatro.util.MyLog;

/** 文字サイズのセッター
 */
public abstract class TextZoomSettings {

	public static float textSizeLarge = 18.0f;
	public static float textSizeMedium = 14.0f;
	public static float textSizeSmall = 12.0f;
	public static float bodyBaseSizePercent = 100.0f;
	public static ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
	public static final int SIZE_STEP = 5;
	public static final int MAX_LINES = 16;


	/** 文字サイズの指定
	 * 
	 * @param textSize			文字サイズ（1/10 した値を基準サイズとする）
	 * @param textLineSpacing	WebView のズームと CSS 本文サイズ(%)の基準値
	 */
	public static void applyTextSettings(int textSize, int textLineSpacing) {
		// textSize 120 gives a base of 12.0, so the sizes become 18, 16 and 14.
		final float textsizeBase = (float)textSize / 10.0f;

		textSizeLarge = textsizeBase + 6.0f;
		textSizeMedium = textsizeBase + 4.0f;
		textSizeSmall = textsizeBase + 2.0f;
		
		// 140 and above is CLOSE, 80 and below is FAR, and anything between is MEDIUM.
		if (textLineSpacing >= 140) {
			zoomDensity = ZoomDensity.CLOSE;
		} else if (textLineSpacing <= 80) {
			zoomDensity = ZoomDensity.FAR;
		} else {
			zoomDensity = ZoomDensity.MEDIUM;
		}

		// %に変換
		float textPercent = textLineSpacing;
		// 70 maps to 40+35 = 75%, and 50 maps to 60%. Values of 80 or more are used as the
		// percentage unchanged.
		if (textLineSpacing < 80) {
			// 80未満は微調整
			if (textLineSpacing >= 60) {
				textPercent = 40 + (textLineSpacing * 0.5f);
			} else {
				textPercent = 10 + textLineSpacing;
			}
		}
		bodyBaseSizePercent = textPercent;
		
		
		MyLog.dd("webViewDefaultZoom[" + zoomDensity + "]"
				+ ", cssBodyBaseSizeInPercent[" + bodyBaseSizePercent + "%]"
				);
	}
}
