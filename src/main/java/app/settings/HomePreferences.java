/*
 * Builds the home settings page by adding, in display order, three checkboxes, two lists, a fourth
 * checkbox and one entry that only reacts to taps. Each stored item is saved under its key string,
 * and its default applies until the user picks a value. Every icon gets the same color argument
 * used on the other settings screens here.
 */
package app.settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

public  final  class HomePreferences extends BasePreferenceFragment {

    static public final int INITIAL_INDEX = 0;

    @Override
    public final void populateScreen( @NonNull final FragmentActivity activity, @NonNull final PreferenceScreen screen){

        // トップ設定
        // リフレッシュ
        CheckBoxPreference ppf_isRefleshAfterToppageLoaded = new CheckBoxPreference(activity,null);
        // The key is the saved name of this value, so changing its spelling would leave settings
        // stored under the old name unread.
        ppf_isRefleshAfterToppageLoaded.setKey("RefleshAfterToppageLoaded");
        ppf_isRefleshAfterToppageLoaded.setTitle("トップページの更新");
        setPreferenceIcon(ppf_isRefleshAfterToppageLoaded, IconType.CW, -15435521);
        ppf_isRefleshAfterToppageLoaded.setSummaryOn("トップページを開いたときに最新の情報を取得します");
        ppf_isRefleshAfterToppageLoaded.setSummaryOff("トップページを開いたときに最新の情報を取得しません");
        ppf_isRefleshAfterToppageLoaded.setDefaultValue(true);
        screen.addPreference(ppf_isRefleshAfterToppageLoaded);

        // 確認済みイイネ・コメント・訪問者の通知を表示
        CheckBoxPreference ppf_showIineComments = new CheckBoxPreference(activity,null);
        ppf_showIineComments.setKey("ShowHomeNormalIineComment");
        ppf_showIineComments.setTitle("確認済み通知の表示");

        setPreferenceIcon(ppf_showIineComments, IconType.POPUP, -15435521);
        ppf_showIineComments.setSummaryOn("確認済みのイイネ・コメント・訪問者の通知を表示します");
        ppf_showIineComments.setSummaryOff("確認済みのイイネ・コメント・訪問者の通知を表示しません");
        ppf_showIineComments.setDefaultValue(true);
        screen.addPreference(ppf_showIineComments);

        // 通知を文字で表示
        CheckBoxPreference ppf_showIineCommentsAsText = new CheckBoxPreference(activity,null);
        ppf_showIineCommentsAsText.setKey("ShowHomeNormalIineCommentAsText");
        ppf_showIineCommentsAsText.setTitle("通知を文字で表示する");

        setPreferenceIcon(ppf_showIineCommentsAsText, IconType.POPUP, -15435521);
        ppf_showIineCommentsAsText.setSummaryOn("イイネ・コメント・訪問者の通知を文字で表示します");
        ppf_showIineCommentsAsText.setSummaryOff("イイネ・コメント・訪問者の通知をアイコンで表示します");
        ppf_showIineCommentsAsText.setDefaultValue(false);
        screen.addPreference(ppf_showIineCommentsAsText);

        // 添付画像のサイズ
        Preference ppf = new ListPreference(activity,null);
        ppf.setKey("HomePictureSize");
        ppf.setTitle("添付画像の表示サイズ");

        setPreferenceIcon(ppf, IconType.RESIZE_FULL, -15435521);
        var values1 = new String[]{"大", "中", "小", "非表示"};
        // Labels and stored values pair by index: picking 中 stores "50" and 非表示 stores "0". The
        // default below must be one of these strings for an entry to be selected.
        var values2 = new String[]{"100", "50", "30", "0"};
        ((ListPreference) ppf).setEntries(values1);
        ((ListPreference) ppf).setEntryValues(values2);
        ppf.setDefaultValue("50");
        ppf.setSummary("つぶやきや日記、フォトの画像のサイズを設定します");
        screen.addPreference(ppf);

        // つぶやき等の最大件数
        ppf = new ListPreference(activity,null);
        ppf.setKey("HomeEntryCount");
        ppf.setTitle("つぶやき等の最大件数");

        setPreferenceIcon(ppf, IconType.DOWNLOAD, -15435521);
        // Here the labels are the stored values themselves, so choosing 7 shows and saves "7".
        values1 = new String[]{"3", "5", "7", "10"};
        values2 = new String[]{"3", "5", "7", "10"};
        ((ListPreference) ppf).setEntries(values1);
        ((ListPreference) ppf).setEntryValues(values2);
        ppf.setDefaultValue("7");
        ppf.setSummary("つぶやきや日記の最大表示件数を設定します");
        screen.addPreference(ppf);

        // アイコン・画像の表示
        ppf = new CheckBoxPreference(activity,null);
        ppf.setKey("ShowHomeProfileOrCommunityImage");
        ppf.setTitle("アイコン・画像の表示");
        setPreferenceIcon(ppf, IconType.PICTURE, -15435521);
        ((CheckBoxPreference) ppf).setSummaryOn("コミュニティや友人のプロフィール画像を表示します");
        ((CheckBoxPreference) ppf).setSummaryOff("コミュニティや友人のプロフィール画像を表示しません");
        ppf.setDefaultValue(true);
        screen.addPreference(ppf);

        // 非表示メニュー管理
        ppf = PreferenceFactory.create(activity);
        ppf.setTitle("非表示メニュー管理");
        setPreferenceIcon(ppf, IconType.LIST, -15435521);
        ppf.setSummary("非表示にしたメニューを元に戻します");
        ppf.setOnPreferenceClickListener(new SettingsClickListener(24, this));
        screen.addPreference(ppf);
    }
}
