/*
 * Builds a screen with a single list preference, stored under MessageQuoteLength, that sets how
 * many characters of each message body the message lists show: 20, 50 or 100.
 */
package app.settings;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

public final class MessageQuoteLengthFragment extends BasePreferenceFragment {
    @Override
    public final void populateScreen(FragmentActivity context, PreferenceScreen $this$populateScreen) {
        ListPreference $this$createListPref$iv = new ListPreference(context, null);
        $this$createListPref$iv.setKey("MessageQuoteLength");
        $this$createListPref$iv.setTitle("本文の抜粋文字数");
        setPreferenceIcon($this$createListPref$iv, IconType.LIST, -15435521);
        String[] title$iv$iv = {"20文字", "50文字", "100文字"};
        String[] value$iv$iv2 = {"20", "50", "100"};
        $this$createListPref$iv.setEntries(title$iv$iv);
        $this$createListPref$iv.setEntryValues(value$iv$iv2);
        // Values are stored as strings, so the default is the string "20" and readers must parse
        // it.
        $this$createListPref$iv.setDefaultValue("20");
        $this$createListPref$iv.setSummary("メッセージ一覧(受信箱、送信箱)で表示する本文の文字数を設定します");
        $this$populateScreen.addPreference($this$createListPref$iv);
    }
}
