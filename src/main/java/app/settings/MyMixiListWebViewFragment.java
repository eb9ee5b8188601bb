/*
 * Builds a screen with one checkbox, stored under ShowMyMixiListAsWebView, that chooses between
 * showing the list in the built-in browser and showing it as a plain list.
 */
package app.settings;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

public final class MyMixiListWebViewFragment extends BasePreferenceFragment {
    @Override
    public final void populateScreen(FragmentActivity context, PreferenceScreen $this$populateScreen) {
        CheckBoxPreference $this$createCheckBox$iv = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv.setKey("ShowMyMixiListAsWebView");
        $this$createCheckBox$iv.setTitle("内蔵ブラウザで表示");
        setPreferenceIcon($this$createCheckBox$iv, IconType.BROWSER, -15435521);
        $this$createCheckBox$iv.setSummaryOn("内蔵ブラウザで表示します。");
        $this$createCheckBox$iv.setSummaryOff("リスト形式で表示します。おおよそのログイン時刻を表示できます。");
        // Off by default, so the list form is used until the user turns the browser view on.
        $this$createCheckBox$iv.setDefaultValue(false);
        $this$populateScreen.addPreference($this$createCheckBox$iv);
    }
}
