/*
 * Reacts to the theme spinner by mapping the chosen position to a style value. When that value
 * differs from the stored theme style, it saves it, applies it and restarts the activity so the
 * new theme takes effect. The first callback after construction is ignored through the
 * firstSelection flag.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.activity.AppSettings;
import jp.quasatro.util.MyLog;
import tkmv.config.DesignConfig;
import tkmv.model.Theme;

public final class DesignSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final DesignConfig activity;
    public final DesignConfig settingsActivity;

    public boolean firstSelection;

    public DesignSpinnerListener(DesignConfig activity, DesignConfig settingsActivity) {
        this.activity = activity;
        this.settingsActivity = settingsActivity;

        // 初回のonItemSelectedを飛ばすための配慮
        firstSelection = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only the first call after construction is skipped; every later selection falls through,
        // including a reselection of the same position.
        if (firstSelection) {
            firstSelection = false;
            MyLog.d(" skip for first time of design spinner selection");
            return;
        }

        final long start = System.currentTimeMillis();

        MyLog.d("DesignSpinner.onItemSelectedListener start --------------------[" + arg2 + "]");

        // テーマ等を設定
        final int designId = ((Spinner) arg0).getSelectedItemPosition();
        final int newStyle;
        // Positions 0 and 1 map to the platform light and black themes, positions 2 to 4 map to
        // the values 1 to 3, and any other position falls back to the black theme.
        switch (designId) {
            case 0:
                // 明
                newStyle = android.R.style.Theme_Light;
                break;

            case 1:
                // 暗
                newStyle = android.R.style.Theme_Black;
                break;

            case 2:
                newStyle = 1;
                break;

            case 3:
                newStyle = 2;
                break;

            case 4:
                newStyle = 3;
                break;

            default:
                newStyle = android.R.style.Theme_Black;
                break;
        }

        if (AppSettings.getThemeStyle() == newStyle) {
            // スタイルの変更が無い場合は再起動させない
            MyLog.dWithElapsedTime("DesignSpinner.onItemSelectedListener skip --------------------[{elapsed}ms]", start);
            return;
        }

        // テーマ変更を永続化
        AppSettings.themeConfig.setValue(newStyle);
        AppSettings.saveConfig();

        // The style is read back from AppSettings after saving, so applyTheme receives the value
        // just stored.
        Theme.applyTheme(activity, AppSettings.getThemeStyle());

        // アクティビティを再起動する
        Intent intent = new Intent();
        // Relaunching the same class as activity with a fresh Intent rebuilds the screen under the
        // new theme. RESULT_OK is set before finish so that the caller receives it.
        final Class<? extends DesignConfig> c = activity.getClass();
        intent.setClass(activity, c);
        settingsActivity.startActivity(intent);
        settingsActivity.setResult(Activity.RESULT_OK);
        settingsActivity.finish();

        MyLog.dWithElapsedTime("DesignSpinner.onItemSelectedListener end --------------------[{elapsed}ms]", start);
    }
}
