/*
 * Holds an activity, a view and an image index so that a later no-argument call can pass them to
 * showPhotoChooser, returning Unit as a Kotlin Function0.
 */
package app.compose;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeferredViewAction extends Lambda implements Function0 {

	public DeferredViewAction(BasePostActivity activity, android.view.View childItem, int index) {
		// Arity zero matches Function0.
		super(0);
		this.owner = activity;
		this.view = childItem;
		this.index = index;
	}

	@Override
	public final Object invoke() {
		BasePostActivity owner0 = this.owner;
		View view0 = this.view;
		int imageIndex = this.index;
		owner0.showPhotoChooser(view0, imageIndex);
		Unit unit = Unit.INSTANCE;
		return unit;
	}

	public final BasePostActivity owner;
	public final View view;
	/**
	 * Passed unchanged to showPhotoChooser as the image index.
	 */
	public final int index;
}
