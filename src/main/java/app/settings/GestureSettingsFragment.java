/*
 * Builds the gesture settings screen from a master checkbox, two rows that open dialogs through
 * GestureOptionClickListener, and fourteen list preferences that each assign an action to one
 * gesture direction. Every row after the checkbox goes into gestureRelatedPrefs, which the
 * checkbox's PreferenceToggleListener receives. Once the screen is built, each of those rows is
 * enabled or disabled to match the checkbox's stored state. createActionPreference builds each
 * action list from a shared table of ten titles and values, and shows the current choice as its
 * summary.
 */
package app.settings;

import tkmv.R;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import icon.IconType;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class GestureSettingsFragment extends BasePreferenceFragment {
    public static final int defaultMode = 0;

    /**
     * Adds a list preference to the given group and returns it. key names the stored setting,
     * defaultValue must be one of the ten values, and icon is a drawable resource id.
     */
    public final ListPreference createActionPreference(PreferenceGroup $this$createActionPreference, String key, String defaultValue, int icon) {
        FragmentActivity context2 = getActivity();
        // Throws when the fragment has no activity, so this may only run while the fragment is
        // attached.
        Intrinsics.checkNotNull(context2);
        ListPreference $this$createListPref$iv = new ListPreference(context2, null);
        $this$createListPref$iv.setKey(key);
        // Set the icon from the drawable resource and remember its id
        $this$createListPref$iv.setIcon(icon);
        // Titles and values pair by index, so "reload" shows as "リロード". Both arrays must keep the
        // same length and order.
        String[] title$iv$iv = {"戻る", "進む", "一番上までスクロール", "一番下までスクロール", "リロード", "終了", "トップページに戻る", "つぶやきや日記の投稿", "項目を閉じる/開く(トップページのみ)", "なし"};
        String[] value$iv$iv2 = {"back", "forward", "scroll_to_top", "scroll_to_bottom", "reload", "exit", "back_to_toppage", "create_content", "expand_top_items", "none"};
        $this$createListPref$iv.setEntries(title$iv$iv);
        $this$createListPref$iv.setEntryValues(value$iv$iv2);
        $this$createListPref$iv.setDefaultValue(defaultValue);
        // The change listener receives these same two arrays, so any change to the table reaches
        // it as well.
        $this$createListPref$iv.setOnPreferenceChangeListener(new SettingsClickListener(value$iv$iv2, 7, title$iv$iv));
        $this$createActionPreference.addPreference($this$createListPref$iv);
        // Read only after addPreference, because the stored value is loaded when the preference
        // joins the hierarchy; before that, getValue would not reflect saved settings.
        String currentValue = $this$createListPref$iv.getValue();
        int index$iv = 0;
        while (true) {
            // The bound 10 is the table length. For example, value "exit" is found at index 5 and
            // the summary becomes "終了"; a stored value not in the table leaves the summary unset.
            if (index$iv >= 10) {
                break;
            }
            if (Intrinsics.areEqual(value$iv$iv2[index$iv], currentValue)) {
                $this$createListPref$iv.setSummary(title$iv$iv[index$iv]);
                break;
            }
            index$iv++;
        }
        return $this$createListPref$iv;
    }

    @Override
    public final void populateScreen(FragmentActivity context, PreferenceScreen $this$populateScreen) {
        // Collects every row that depends on the master checkbox. The checkbox's change listener
        // is handed this list before any rows are added to it.
        ArrayList<Preference> gestureRelatedPrefs = new ArrayList<>();
        CheckBoxPreference $this$createCheckBox$iv = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv.setKey("EnableGesture");
        $this$createCheckBox$iv.setTitle("ジェスチャを利用する");
        setPreferenceIcon($this$createCheckBox$iv, IconType.RIGHT_THIN, -15435521);
        $this$createCheckBox$iv.setSummaryOn("ジェスチャ機能を利用します");
        $this$createCheckBox$iv.setSummaryOff("ジェスチャ機能を利用しません");
        $this$createCheckBox$iv.setDefaultValue(false);
        $this$createCheckBox$iv.setOnPreferenceChangeListener(new PreferenceToggleListener(gestureRelatedPrefs, 0));
        $this$populateScreen.addPreference($this$createCheckBox$iv);
        // Read after addPreference, so it reflects the saved choice, or the default false when
        // nothing is stored yet.
        boolean enableGesture = $this$createCheckBox$iv.isChecked();
        Preference $this$createPreference$iv = PreferenceFactory.create(context);
        $this$createPreference$iv.setTitle("ジェスチャの開始エリア");
        setPreferenceIcon($this$createPreference$iv, IconType.DOC, -15435521);
        $this$createPreference$iv.setSummary("ジェスチャを開始するエリアを設定します。通常は画面の両端からスライドさせることで認識を開始します。");
        $this$createPreference$iv.setOnPreferenceClickListener(new GestureOptionClickListener(this, 0));
        $this$populateScreen.addPreference($this$createPreference$iv);
        gestureRelatedPrefs.add($this$createPreference$iv);
        Preference $this$createPreference$iv2 = PreferenceFactory.create(context);
        $this$createPreference$iv2.setTitle("ジェスチャの認識範囲");
        setPreferenceIcon($this$createPreference$iv2, IconType.DOC, -15435521);
        $this$createPreference$iv2.setSummary("ジェスチャを認識するエリアの範囲を設定します。");
        $this$createPreference$iv2.setOnPreferenceClickListener(new GestureOptionClickListener(this, 1));
        $this$populateScreen.addPreference($this$createPreference$iv2);
        gestureRelatedPrefs.add($this$createPreference$iv2);
        // Each call adds the row to the screen and returns it for the list. "GestureRight"
        // defaults to "back", and six of the fourteen directions default to "none".
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureRight", "back", R.drawable.gesture_right));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureLeft", "forward", R.drawable.gesture_left));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureRightUp", "scroll_to_top", R.drawable.gesture_right_up));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureRightDown", "scroll_to_bottom", R.drawable.gesture_right_down));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureLeftUp", "reload", R.drawable.gesture_left_up));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureLeftDown", "exit", R.drawable.gesture_left_down));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureRightUpRight", "none", R.drawable.gesture_right_up_right));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureRightDownRight", "none", R.drawable.gesture_right_down_right));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureLeftUpLeft", "none", R.drawable.gesture_left_up_left));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureLeftDownLeft", "none", R.drawable.gesture_left_down_left));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureRightUpLeft", "back_to_toppage", R.drawable.gesture_right_up_left));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureRightDownLeft", "none", R.drawable.gesture_right_down_left));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureLeftUpRight", "create_content", R.drawable.gesture_left_up_right));
        gestureRelatedPrefs.add(createActionPreference($this$populateScreen, "GestureLeftDownRight", "none", R.drawable.gesture_left_down_right));
        // Sets only the initial enabled state; later toggles are handled by
        // PreferenceToggleListener.
        for (Preference preference : gestureRelatedPrefs) {
            preference.setEnabled(enableGesture);
        }
    }
}
