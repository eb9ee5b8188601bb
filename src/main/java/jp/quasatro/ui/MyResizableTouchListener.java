/*
 * Turns multi-finger drags into font-size changes: the distance between two pointers is compared
 * with the distance at the gesture's start, and each 10 dip of difference is one step handed to
 * the subclass's calcFontSize. A changed size is posted to the view's handler, and only one update
 * may be pending; moves arriving meanwhile are skipped. When one pointer remains, the start
 * distance is cleared and onFinishMultiTouch is posted once. For 500 ms after the last multi-touch
 * move, single-pointer events are still reported as handled.
 */
package jp.quasatro.ui;

import android.content.res.Resources;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkUtil;

public abstract class MyResizableTouchListener implements View.OnTouchListener {

	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {
		}
	}

	private static final int IDLE_TIME_AFTER_MULTI_TOUCH = 500;//ms

	private boolean isMultiTouchZooming;

	private float mInitialDistance;

	private int mInitialFontSize;

	private boolean mFontSizeUpdating;

	private long mLastMultiTouchTime;

	public abstract int calcFontSize(int initFontSize, int ampFactor);

	public abstract void onFontSizeUpdated(int newFontSize);

	public abstract void onStartMultiTouch();

	public abstract void onFinishMultiTouch();

	public abstract int getCurrentFontSize();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int rawAction = event.getAction();
		// Masking with 255 drops the pointer-index bits, so 2 is ACTION_MOVE whichever pointer
		// moved.
		int action = rawAction & 255;
		int pointerCount = event.getPointerCount();
		if (pointerCount != 1) {
			if (action == 2) {
				// Called on every multi-pointer move, not only the first.
				onStartMultiTouch();
				this.isMultiTouchZooming = true;
				Handler handler = v.getHandler();
				doMove(event, handler);
			}
			return true;
		}
		if (this.isMultiTouchZooming) {
			this.mInitialDistance = 0.0f;
			this.isMultiTouchZooming = false;
			MyLog.d("onTouchEvent, マルチタッチ終了");
			v.getHandler().post(() -> postFinishMultiTouch(this));
		}
		// After the 500 ms window ends, single-pointer events return false and reach the view.
		return System.currentTimeMillis() - this.mLastMultiTouchTime < 500;
	}

	private final float getDistance(MotionEvent event) {
		if (event.getPointerCount() != 2) {
			return 0.0f;
		}
		float deltaX = event.getX(0) - event.getX(1);
		float deltaY = event.getY(0) - event.getY(1);
		return (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	private final void doMove(MotionEvent event, Handler handler) {
		boolean updated;
		boolean queued;
		long startTime = System.currentTimeMillis();
		// Zero marks a new gesture; with three or more pointers getDistance gives 0, so the
		// baseline is taken again on each move.
		if (this.mInitialDistance == 0.0f) {
			this.mInitialDistance = getDistance(event);
			this.mInitialFontSize = getCurrentFontSize();
		}
		float curDistance = getDistance(event);
		// Example: fingers 35 dip farther apart than at the start give ampFactor 3 after
		// truncation; pinching inward gives negative steps.
		int ampFactor = (int) ((curDistance - this.mInitialDistance) / TkUtil.INSTANCE.dipToPixel(Resources.getSystem(), 10.0f));
		int initFontSize = this.mInitialFontSize;
		int newFontSize = calcFontSize(initFontSize, ampFactor);
		if (getCurrentFontSize() != newFontSize) {
			if (this.mFontSizeUpdating) {
				// a previous update is still pending, so this one is skipped
				queued = false;
			} else {
				this.mFontSizeUpdating = true;
				handler.post(() -> runFontSizeUpdate(this, newFontSize));
				queued = true;
			}
			updated = true;
		} else {
			updated = false;
			queued = false;
		}
		this.mLastMultiTouchTime = System.currentTimeMillis();
		MyLog.dWithElapsedTime("onTouch: updated[" + updated + "], queued[" + queued + "], elapsed[{elapsed}ms]", startTime);
	}

	public static final void postFinishMultiTouch(MyResizableTouchListener this$0) {
		this$0.onFinishMultiTouch();
	}

	private static final void runFontSizeUpdate(MyResizableTouchListener this$0, int newFontSize) {
		this$0.onFontSizeUpdated(newFontSize);
		// Cleared only after the subclass has applied the size, which lets the next move queue
		// another update.
		this$0.mFontSizeUpdating = false;
	}

	public final boolean isMultiTouchZooming() {
		return this.isMultiTouchZooming;
	}
}
