/*
 * Handles clicks on the two gesture option rows of GestureSettingsFragment. Index 0 opens a dialog
 * to choose where a gesture may start; any other index opens a dialog to choose the side range.
 * Each dialog marks the option matching the current AppSettings value. The picked position goes to
 * SaveGestureStartArea or SaveGestureSideRange, which map positions to stored values, so the item
 * order here must match theirs.
 */
package app.settings;

import tkmv.R;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.activity.AppSettings;
import app.activity.GestureArea;
import app.dialog.AlertBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class GestureOptionClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Set by the fragment when it builds each row: 0 for the start area row, 1 for the side range
     * row.
     */
    public final int index;
    public final GestureSettingsFragment this$0;

    public GestureOptionClickListener(GestureSettingsFragment gestureSettingsFragment, int i) {
        this.index = i;
        this.this$0 = gestureSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference it) {
        FragmentActivity activity;
        String marker;
        int i = this.index;
        GestureSettingsFragment gestureSettingsFragment = this.this$0;
        switch (i) {
            case 0:
                int i2 = GestureSettingsFragment.defaultMode;
                activity = gestureSettingsFragment.getActivity();
                // With no activity, because the fragment is detached, no dialog is shown, but the
                // click still counts as handled.
                if (activity != null) {
                    AlertBuilder builder = new AlertBuilder(activity);
                    AlertBuilder $this$addItem$iv = builder;
                    GestureArea gestureArea = AppSettings.gestureStartArea;
                    // The current choice is marked with a filled circle
                    if (gestureArea == GestureArea.Side) {
                        marker = "●";
                    } else {
                        marker = "○";
                    }
                    // Items must stay in this order, matching the mapping in SaveGestureStartArea:
                    // position 0 side, 1 left, 2 right, 3 screen.
                    AlertBuilder.addItem$default($this$addItem$iv, Intrinsics.stringPlus(marker, "画面の左右から開始"), R.drawable.gesture_area_both_sides, null, 4);
                    AlertBuilder.addItem$default($this$addItem$iv, Intrinsics.stringPlus(gestureArea == GestureArea.LeftSide ? "●" : "○", "画面の左側から開始"), R.drawable.gesture_area_left, null, 4);
                    AlertBuilder.addItem$default($this$addItem$iv, Intrinsics.stringPlus(gestureArea == GestureArea.RightSide ? "●" : "○", "画面の右側から開始"), R.drawable.gesture_area_right, null, 4);
                    AlertBuilder.addItem$default($this$addItem$iv, Intrinsics.stringPlus(gestureArea == GestureArea.Screen ? "●" : "○", "画面のどこでも開始"), R.drawable.gesture_area_screen, null, 4);
                    builder.onItemSelected = SaveGestureStartArea.instance;
                    builder.setNegativeButton("キャンセル", DialogCallbacks.startAreaCancel);
                    builder.build().show();
                    return true;
                }
                return true;
            default:
                int i3 = GestureSettingsFragment.defaultMode;
                activity = gestureSettingsFragment.getActivity();
                if (activity != null) {
                    AlertBuilder builder2 = new AlertBuilder(activity);
                    AlertBuilder $this$addItem$iv2 = builder2;
                    // When gestures may start anywhere on the screen the side range has no effect,
                    // so only a short toast appears and no dialog opens.
                    if (AppSettings.gestureStartArea == GestureArea.Screen) {
                        Toast.makeText(activity, "開始位置が画面全体なので範囲設定は不要です", 0).show();
                        break;
                    } else {
                        int sideRange = AppSettings.gestureSideRange;
                        // Only stored ranges 4 and 8 get a filled circle; any other value leaves
                        // both unmarked. Position 0 saves 4 and position 1 saves 8.
                        AlertBuilder.addItem$default($this$addItem$iv2, Intrinsics.stringPlus(sideRange == 4 ? "●" : "○", "画面幅の 1/4(スマートフォン向け)"), R.drawable.gesture_area_both_sides, null, 4);
                        AlertBuilder.addItem$default($this$addItem$iv2, Intrinsics.stringPlus(sideRange == 8 ? "●" : "○", "画面幅の 1/8(タブレット向け)"), R.drawable.gesture_area_eighth, null, 4);
                        builder2.onItemSelected = SaveGestureSideRange.instance;
                        builder2.setNegativeButton("キャンセル", DialogCallbacks.sideRangeCancel);
                        builder2.build().show();
                        break;
                    }
                }
        }
        // Every path returns true, so the preference never runs its own click handling.
        return true;
    }
}
