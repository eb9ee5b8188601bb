/*
 * Builds the posting settings page: two lists for upload image size and JPEG quality, then four
 * checkboxes for the compose-button side and three confirmation screens. Each is added in display
 * order and saved under its key. All but one key are literals; the compose-button item takes both
 * its key and its default from AppSettings.
 */
package app.settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

import app.activity.AppSettings;

public final class PostPreferences extends BasePreferenceFragment {

    @Override
    public final void populateScreen( @NonNull final FragmentActivity activity, @NonNull final PreferenceScreen screen){

        // アップロード画像のサイズ
        Preference ppf = new ListPreference(activity,null);
        ppf.setKey("UploadImageSize");
        ppf.setTitle("アップロード画像のサイズ");

        setPreferenceIcon(ppf, IconType.PICTURE, -15435521);
        var values1 = new String[]{"800", "1000", "2000", "4000"};
        // Labels equal stored values; the summary describes each as the limit the image's width
        // and height are shrunk to fit within.
        var values2 = new String[]{"800", "1000", "2000", "4000"};
        ((ListPreference) ppf).setEntries(values1);
        ((ListPreference) ppf).setEntryValues(values2);
        // The default must match one entry value exactly as a string, here "2000".
        ppf.setDefaultValue("2000");
        ppf.setSummary("このサイズよりも縦横が小さくなるように画像を縮小します。大きくすると高品質になりますがアップロード時間が長くなります。");
        screen.addPreference(ppf);

        // アップロード画質
        ppf = new ListPreference(activity,null);
        ppf.setKey("UploadImageQuality");
        ppf.setTitle("アップロード画像の品質");

        setPreferenceIcon(ppf, IconType.PICTURE, -15435521);
        values1 = new String[]{"低", "中", "高"};
        // By index 低 stores "70", 中 "90" and 高 "100", the JPEG quality the summary refers to; the
        // default "90" selects 中.
        values2 = new String[]{"70", "90", "100"};
        ((ListPreference) ppf).setEntries(values1);
        ((ListPreference) ppf).setEntryValues(values2);
        ppf.setDefaultValue("90");
        ppf.setSummary("JPEG画像の品質を設定します。品質を高くするとファイルサイズが大きくなるためアップロードに失敗する場合があります。");
        screen.addPreference(ppf);

        // 投稿ボタンを左に表示
        Preference ppf_showComposeLeft = new CheckBoxPreference(activity,null);
        // Key and default are both taken from AppSettings.showComposeButtonAtLeftSide, keeping
        // them in one definition instead of a literal here.
        ppf_showComposeLeft.setKey(AppSettings.showComposeButtonAtLeftSide.getPrefKey());
        ppf_showComposeLeft.setTitle("投稿ボタンを左側に表示する");
        setPreferenceIcon(ppf_showComposeLeft, IconType.PAPER_PLANE, -15435521);
        ppf_showComposeLeft.setSummary("投稿ボタンを左側に表示します。v9.0.0(2021/1)以前と同じ配置になります。\n対応画面：\n・つぶやき\n・つぶやき返信\n・コミュニティトピックコメント投稿\n【初期値：OFF】");
        ppf_showComposeLeft.setDefaultValue(AppSettings.showComposeButtonAtLeftSide.getDefaultValue());
        screen.addPreference(ppf_showComposeLeft);

        // つぶやき投稿確認画面
        CheckBoxPreference ppf_postVoiceConfirm = new CheckBoxPreference(activity, null);
        ppf_postVoiceConfirm.setKey("PostVoiceConfirmDialog");
        ppf_postVoiceConfirm.setTitle("つぶやきの投稿確認画面");
        setPreferenceIcon(ppf_postVoiceConfirm, IconType.COMMENT, -15435521);
        ppf_postVoiceConfirm.setSummaryOn("つぶやきやつぶやきへのコメントの投稿前に投稿内容を確認する画面を表示します。");
        ppf_postVoiceConfirm.setSummaryOff("つぶやきやつぶやきへのコメントの投稿前に投稿内容を確認する画面を表示しません。");
        ppf_postVoiceConfirm.setDefaultValue(true);
        screen.addPreference(ppf_postVoiceConfirm);

        // イイネ確認画面
        CheckBoxPreference ppf_postIineConfirm = new CheckBoxPreference(activity, null);
        // Unlike the other two confirmations here, this one defaults to off.
        ppf_postIineConfirm.setKey("PostIineConfirmDialog");
        ppf_postIineConfirm.setTitle("イイネの確認画面");
        setPreferenceIcon(ppf_postIineConfirm, IconType.THUMBS_UP, -15435521);
        ppf_postIineConfirm.setSummaryOn("日記やつぶやきのイイネの確認画面を表示します。");
        ppf_postIineConfirm.setSummaryOff("日記やつぶやきのイイネの確認画面を表示しません。");
        ppf_postIineConfirm.setDefaultValue(false);
        screen.addPreference(ppf_postIineConfirm);

        // 絵文字投稿確認
        CheckBoxPreference emojiConfirm = new CheckBoxPreference(activity, null);
        // Keep this key string as written to keep reading the value already saved under it.
        emojiConfirm.setKey("PostCarrierEmojiConfirmDialog");
        emojiConfirm.setTitle("絵文字投稿の確認");
        setPreferenceIcon(emojiConfirm, IconType.PICTURE, -15435521);
        emojiConfirm.setSummaryOn("投稿本文に絵文字が含まれる場合に確認画面を表示します。");
        emojiConfirm.setSummaryOff("投稿本文に絵文字が含まれる場合に確認画面を表示しません。");
        emojiConfirm.setDefaultValue(true);
        screen.addPreference(emojiConfirm);
    }
}
