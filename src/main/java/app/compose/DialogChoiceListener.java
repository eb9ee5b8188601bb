/*
 * Dialog click handler whose mode picks the action. Modes 0, 1 and any value above 2 assert that
 * the callback is non-null and run it. Mode 2 maps the chosen position to an icon set number,
 * saves it under "icon_set" in the default shared preferences, copies it to AppSettings.iconSet,
 * and then runs the callback if there is one.
 */
package app.compose;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import jp.quasatro.util.MyContext;

import app.activity.AppSettings;

import kotlin.jvm.internal.Intrinsics;

import tkmv.ui.DetailActivity;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

	public DialogChoiceListener(Runnable callback, int mode) {
		this.mode = mode;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i1) {
		switch (this.mode) {
		case 0:
			Runnable action0 = this.callback;
			// The Intrinsics check throws if callback is null, so these modes need a callback;
			// only mode 2 accepts a null one.
			Intrinsics.checkNotNullParameter(action0, "$runnable");
			action0.run();
				return;
		case 1:
			Runnable action1 = this.callback;
			Intrinsics.checkNotNullParameter(action1, "$runnable");
			action1.run();
				return;
		case 2:
			Context ctx = MyContext.INSTANCE.getContext();
			int imageSize = 0;
			SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);

			Intrinsics.checkNotNullExpressionValue(prefs, "getDefaultSharedPreferences(...)");
			SharedPreferences.Editor editor = prefs.edit();
			// first choice stores icon set 1, second stores 2, any other 0
			if (i1 != 0) {
				if (i1 == 1) {
					imageSize = 2;
				}
			} else {
				imageSize = 1;
			}
			// Example: tapping position 1 stores 2, and position 4 leaves the initial 0.
			editor.putInt("icon_set", imageSize);
			// Setting the static field next to the preference keeps the in-memory value equal to
			// the stored one.
			AppSettings.iconSet = imageSize;
			// apply writes in the background, so the callback below can run before the value
			// reaches storage.
			editor.apply();
			Runnable action2 = this.callback;
			// Mode 2 tests for null instead of asserting, so this instance may be built without a
			// callback.
			if (action2 != null) {
				action2.run();
			}
				return;
		default:
			Runnable action3 = this.callback;
			Intrinsics.checkNotNullParameter(action3, "$runnable");
			action3.run();
			}
	}

	public final Runnable callback;
	public final int mode;
}
