/*
 * Handles the two font size spinners, one for the main text size and one for the web view text
 * size, with spinnerIndex choosing between them. Each branch turns the selected position into a
 * size and skips the work when that size equals the current setting. Otherwise it writes the size
 * to the TkViewer shared preferences, updates and saves AppSettings, and asks the DesignConfig
 * screen to redraw.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.activity.AppSettings;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import tkmv.config.DesignConfig;

public final class FontSizeSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * A value of 0 selects the main font size branch; any other value selects the web view branch.
     */
    public final int spinnerIndex;
    public final DesignConfig config;
    public final Spinner spinner;

    public FontSizeSpinnerListener(DesignConfig activity, Spinner fontSizeSpinner, int i) {
        spinnerIndex = i;
        config = activity;
        spinner = fontSizeSpinner;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        switch (spinnerIndex) {
            case 0: {
                // start feeds the elapsed time written in the skip and end log lines.
                final long start = System.currentTimeMillis();

                MyLog.d("fontSizeSpinner1.onItemSelected start --------------------");

                // 40〜200 の範囲に丸める
                int fontSize = 200 - spinner.getSelectedItemPosition() * 5;
                if (fontSize < 40) {
                    fontSize = 40;
                } else if (fontSize > 200) {
                    fontSize = 200;
                }
                // An equal size skips both the write and the view refresh, which also covers
                // reselecting the current entry.
                if (fontSize == AppSettings.fontSize) {
                    MyLog.dWithElapsedTime("fontSizeSpinner1.onItemSelected skip --------------------[{elapsed}ms]",
                            start);
                    break;
                }
                // 設定の永続化
                final SharedPreferences prefs = MyContext.INSTANCE.getContext().getSharedPreferences(
                        "TkViewer", Context.MODE_PRIVATE);
                android.content.SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("FontSize", fontSize);
                // commit writes synchronously, so the value is stored before AppSettings is
                // updated.
                editor.commit();

                // 設定値を更新して保存
                AppSettings.fontSize = fontSize;
                AppSettings.saveConfig();

                // 設定の反映
                config.reflectSettingsToView();

                MyLog.dWithElapsedTime("fontSizeSpinner1.onItemSelected end --------------------[{elapsed}ms]",
                        start);
                break;
            }
            // Takes the same steps as case 0, but uses fontSizeWebview and the FontSizeWebview
            // key.
            default: {
                final long start = System.currentTimeMillis();

                MyLog.d("fontSizeSpinner2.onItemSelected start --------------------");

                // 40〜200 の範囲に丸める
                int newFontSize = 200 - spinner.getSelectedItemPosition() * 5;
                if (newFontSize < 40) {
                    newFontSize = 40;
                } else if (newFontSize > 200) {
                    newFontSize = 200;
                }
                if (newFontSize == AppSettings.fontSizeWebview) {
                    MyLog.dWithElapsedTime("fontSizeSpinner2.onItemSelected skip --------------------[{elapsed}ms]",
                            start);
                    break;
                }
                // 設定の永続化
                final SharedPreferences prefs = MyContext.INSTANCE.getContext().getSharedPreferences(
                        "TkViewer", Context.MODE_PRIVATE);
                android.content.SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("FontSizeWebview", newFontSize);
                editor.commit();

                // 設定値を更新して保存
                AppSettings.fontSizeWebview = newFontSize;
                AppSettings.saveConfig();

                // 設定の反映
                config.reflectSettingsToView();

                MyLog.dWithElapsedTime("fontSizeSpinner2.onItemSelected end --------------------[{elapsed}ms]",
                        start);
                break;
            }
        }
    }
}
