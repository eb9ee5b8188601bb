package jp.quasatro.android.tkmixiviewer.ui;

/**
 * 詳細画面。
 * 
 */
public final class DetailView {
}
