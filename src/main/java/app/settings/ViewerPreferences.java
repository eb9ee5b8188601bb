/*
 * Builds the viewer settings page with three checkboxes and two lists: zoom buttons, volume-key
 * use, exit confirmation, landscape toolbar placement and fixed screen orientation. Every item is
 * added in display order, saved under its key, and uses its default until the user chooses.
 */
package app.settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

public final class ViewerPreferences extends BasePreferenceFragment {

    @Override
    public final void populateScreen(@NonNull final FragmentActivity activity, @NonNull final PreferenceScreen screen) {

        // 拡大・縮小ボタン
        CheckBoxPreference showZoomControls = new CheckBoxPreference(activity, null);
        showZoomControls.setKey("ShowZoomControls");
        showZoomControls.setTitle("拡大・縮小ボタンの表示");
        setPreferenceIcon(showZoomControls, IconType.SEARCH, -15435521);
        showZoomControls.setSummaryOn("詳細画面に拡大・縮小ボタンを表示します");
        showZoomControls.setSummaryOff("詳細画面に拡大・縮小ボタンを表示しません");
        showZoomControls.setDefaultValue(true);
        screen.addPreference(showZoomControls);

        // VolumeKeyScroll
        Preference volumeKey = new ListPreference(activity, null);
        volumeKey.setKey("VolumeKeySetting");
        volumeKey.setTitle("ボリュームキー割り当て");
        setPreferenceIcon(volumeKey, IconType.VOLUME, -15435521);

        var valuesEntry = new String[]{"上下スクロール", "標準"};
        // Values are stored codes rather than labels: 上下スクロール saves "updown" and 標準 saves
        // "os_default"; the default "updown" must match one of them exactly.
        var values = new String[]{"updown", "os_default"};
        ((ListPreference) volumeKey).setEntries(valuesEntry);
        ((ListPreference) volumeKey).setEntryValues(values);
        volumeKey.setDefaultValue("updown");
        // No summary is set on this list, unlike the other items on this page.
        screen.addPreference(volumeKey);

        // ShowExitConfirmDialog
        CheckBoxPreference showExitConfirmDialog = new CheckBoxPreference(activity, null);
        // Keep this key string exactly as written, since the saved value is looked up by it.
        showExitConfirmDialog.setKey("ShowExitConfimDialog");
        showExitConfirmDialog.setTitle("終了メニューの確認画面");
        setPreferenceIcon(showExitConfirmDialog, IconType.POPUP, -15435521);
        showExitConfirmDialog.setSummaryOn("メニューからの終了時に確認画面を表示します");
        showExitConfirmDialog.setSummaryOff("メニューからの終了時に確認画面を表示しません");
        showExitConfirmDialog.setDefaultValue(true);
        screen.addPreference(showExitConfirmDialog);

        // ランドスケープデザイン
        CheckBoxPreference useLandscapeDesign = new CheckBoxPreference(activity, null);
        useLandscapeDesign.setKey("UseLandscapeDesign");
        useLandscapeDesign.setTitle("横画面用のツールバー");
        setPreferenceIcon(useLandscapeDesign, IconType.PROGRESS_3, -15435521);
        useLandscapeDesign.setSummaryOn("横向き画面の場合、ツールバーを右側に表示します。");
        useLandscapeDesign.setSummaryOff("横向き画面の場合、ツールバーを下側に表示します(縦向き画面と同じ)。");
        // Defaults to true, which per the on-summary puts the toolbar on the right in landscape.
        useLandscapeDesign.setDefaultValue(true);
        screen.addPreference(useLandscapeDesign);

        // Screen Orientation
        Preference orientation = new ListPreference(activity, null);
        orientation.setKey("ScreenOrientation");
        orientation.setTitle("画面の向きを固定");
        setPreferenceIcon(orientation, IconType.LANDSCAPE_DOC, -15435521);

        var orientationEntries = new String[]{
                "固定しない(端末の設定を使う)",
                "縦固定",
                "横固定",
        };
        var orientationValues = new String[]{
                "-1",
                "1",
                "0",
        };
        ((ListPreference) orientation).setEntries(orientationEntries);
        ((ListPreference) orientation).setEntryValues(orientationValues);
        orientation.setDefaultValue("-1");
        // ListPreference replaces %s in its summary with the label of the current selection, so
        // the summary shows the chosen orientation.
        orientation.setSummary("%s");
        screen.addPreference(orientation);
    }
}
