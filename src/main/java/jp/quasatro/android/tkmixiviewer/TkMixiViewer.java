package jp.quasatro.android.tkmixiviewer;

import app.viewer.MainActivityBase;

/**
 * TkMixiViewer Activity クラス
 */
public final class TkMixiViewer extends MainActivityBase {
}
