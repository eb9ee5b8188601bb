/*
 * Shows a drawable that the user can drag, pinch-zoom, zoom by dragging after a double tap or by a
 * double-tap step, and rotate in quarter turns. All of this edits one Matrix, which is pushed to
 * the view with setImageMatrix. Each touch goes first to a GestureDetector for double and single
 * taps, and the rest is handled in onTouch according to Mode. Every pan or pinch is followed by
 * fixPositionVisible, which pulls the image back so it stays centred, inside, or covering the
 * view. The last move step is kept as mSpeed, and a background thread posts redraw to the UI
 * handler at a fixed interval so the image keeps sliding and slowing once no finger is down.
 * fitAndCentering and the double-tap step zoom rebuild the matrix from scratch using mRotation,
 * which the rotate methods change without touching the matrix.
 */
package jp.quasatro.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkUtil;

public final class MyImageView extends AppCompatImageView implements View.OnTouchListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    public static final Companion Companion = new Companion();
    private static final float MAX_SCALE = 5.004f;
    /**
     * Floor for the zoom ratio: the clamp in onTouch uses the smaller of this and half of
     * mFitScale, so a fit scale of 0.4 gives a floor of 0.2 and a fit scale of 4 gives 0.5.
     */
    private static final float MIN_SCALE = 0.5f;

    /**
     * シングルタップが有効となる移動量の上限値[dip]
     */
    private static final float SINGLE_TAP_MOVE_LIMIT_DIP = 10f;

    /**
     * Resolves getHandler() on first use and caches it. Only the inertial thread asks for it, and
     * it does so only once the speed is non-zero, which follows a touch on an attached view.
     */
    private final Lazy<Handler> mHandlerDelegate;
    /**
     * Created in initView; if it is null, onTouch consumes every event without moving the image.
     */
    private GestureDetector mGestureDetector;
    private OnScaleListener mOnScaleListener;
    /**
     * The single transform for the drawable: scale, then translation, then rotation about the view
     * centre. Gestures post-multiply into it, and it is applied with setImageMatrix.
     */
    private Matrix mMatrix;
    /**
     * Pinch midpoint in view coordinates, recomputed on each two-finger move and used as the
     * postScale pivot.
     */
    private final PointF mMid;
    /**
     * Scale that fits the whole image, set by fitAndCentering and 1 until then. It sets the zoom
     * clamp bounds and is passed to onScaleEnd.
     */
    private float mFitScale;

    /**
     * 現在の倍率（1が等倍）
     * on*Listener への通知用
     */
    private float mCurRatio;

    /**
     * 慣性移動の間隔 [msec]
     */
    private int mInterval;

    /**
     * 慣性移動の加速度の低下率 [0,1]
     * <p>
     * 0 に近づくほど次の瞬間の速度が遅く減衰する。
     * 1 に近づくほど慣性力が残り続ける。
     */
    private float mSpeedDecRatio;

    /**
     * 慣性を使うフラグ
     */
    private boolean mInertial;
    /**
     * Set on detach and checked at each loop turn of the inertial thread, which ends when it is
     * true.
     */
    private boolean mIsDetached;
    /**
     * Sum of |dx|+|dy| in pixels of the moves since the last down, pointer down or double tap. It
     * is compared with 10 dip to tell a tap from a drag.
     */
    private float mTotalMoveDistanceOfThisTime;

    /**
     * モードごとの一つ前の位置
     */
    private final PointF mPrevious;

    /**
     * 移動速度
     */
    private PointF mSpeed;
    /**
     * NONE means no gesture is active; it is the only mode in which redraw applies inertia and in
     * which a move is ignored.
     */
    private Mode mMode;

    /**
     * 画像のセンターリングモード
     * <p>
     * true: 画面より小さい場合は中央寄せ
     */
    private boolean mCenteringMode;

    /**
     * 画像の回転
     */
    private Rotation mRotation;

    /**
     * 2点タッチ時の前回の2点間距離
     */
    private float mOldDist;

    /**
     * Run after every touch event that onTouch handles to the end, once the matrix has been
     * applied.
     */
    private Runnable onMoveListener;

    /**
     * 慣性モード用のスレッド
     */
    private Thread mInertialThread;

    /**
     * ONE_POINT pans with one finger. TWO_POINT pans by the finger midpoint and scales by finger
     * distance. DOUBLE_TAP_MOVING scales by vertical drag after a double tap, and on release it
     * step-zooms if the finger barely moved.
     */
    public enum Mode {
        NONE,
        ONE_POINT,
        TWO_POINT,
        DOUBLE_TAP_MOVING
    }

    /**
     * Applied as a postRotate of 0, 90, 180 or 270 degrees about the view centre whenever the
     * matrix is rebuilt.
     */
    public enum Rotation {
        Rotation_0,
        Rotation_90,
        Rotation_180,
        Rotation_270,
    }

    public MyImageView(Context context) {
        this(context, null, 0);
    }

    public MyImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Sets every default before initView runs, because initView may override interval, decay and
     * inertia from XML and can start the inertial thread at once.
     */
    public MyImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mHandlerDelegate = LazyKt.lazy(() -> getHandler());
        mInterval = 20;
        mMatrix = new Matrix();
        mMid = new PointF();
        mCurRatio = 1.0f;
        mInertial = true;
        mSpeedDecRatio = 0.85f;
        mPrevious = new PointF();
        mSpeed = new PointF();
        mMode = Mode.NONE;
        mCenteringMode = true;
        mRotation = Rotation.Rotation_0;
        mFitScale = 1.0f;
        initView(context, attributeSet, defStyleAttr);
    }

    /**
     * Picks the first level in 0.5, 1, 1.5, 2, 3, 5 that is above the current ratio, so 1.2 goes
     * to 1.5; 5.004 has no higher level and drops to 1. Any pan is discarded, because the matrix
     * is rebuilt as scale, centre, rotate. The listener gets both onScale and onScaleEnd with the
     * new ratio.
     */
    private final void doDoubleTapZooming() {
        // 現在の倍率より一段大きい倍率に切り替える（最大を超えたら等倍に戻す）
        float curRatio = mCurRatio;
        float scale;
        if (curRatio < 0.5f) {
            scale = 0.5f;
        } else if (curRatio < 1.0f) {
            scale = 1.0f;
        } else if (curRatio < 1.5f) {
            scale = 1.5f;
        } else if (curRatio < 2.0f) {
            scale = 2.0f;
        } else if (curRatio < 3.0f) {
            scale = 3.0f;
        } else if (curRatio < 5.0f) {
            scale = 5.0f;
        } else {
            scale = 1.0f;
        }
        mMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        MyLog.d(" image size[" + intrinsicWidth + "," + intrinsicHeight + "]");
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            int width = getWidth();
            int height = getHeight();
            MyLog.d(" window size[" + width + "," + height + "]");
            mMatrix.postScale(scale, scale);
            mCurRatio = scale;
            // Centring uses the unrotated size, because the later rotation about the view centre
            // leaves the image centre in place. For example, a 1080-wide view with a 1000-wide
            // image at 1.5 gives (1080-1500)/2 = -210.
            int left = (int) (width - intrinsicWidth * scale) / 2;
            int top = (int) (height - intrinsicHeight * scale) / 2;
            mMatrix.postTranslate(left, top);
            float degrees;
            switch (mRotation) {
                case Rotation_0:
                    degrees = 0.0f;
                    break;
                case Rotation_90:
                    degrees = 90.0f;
                    break;
                case Rotation_180:
                    degrees = 180.0f;
                    break;
                case Rotation_270:
                    degrees = 270.0f;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            mMatrix.postRotate(degrees, width / 2, height / 2);
            setImageMatrix(mMatrix);
            OnScaleListener onScaleListener = mOnScaleListener;
            if (onScaleListener != null) {
                onScaleListener.onScale(mCurRatio);
                mOnScaleListener.onScaleEnd(mCurRatio, mFitScale);
            }
        }
    }

    /**
     * Shifts mMatrix, which is what every caller passes, axis by axis. Where the image is smaller
     * and centring is on, it is centred. Where it is smaller and centring is off, it is kept
     * inside the view. Where it is larger, it is moved so no gap shows. The translation values
     * locate the drawable's own origin corner, which rotation moves: to the right edge at 90,
     * bottom-right at 180 and bottom-left at 270. That is why some bounds are offset by the image
     * size.
     */
    private final void fixPositionVisible(Matrix matrix) {
        Matrix work = new Matrix(matrix);
        float[] values = new float[9];
        work.getValues(values);
        float transX = values[2];
        float transY = values[5];
        float scaleX = values[0];
        float scaleY = values[4];
        // 90度/270度回転時はさらに90度回転させて軸を揃えてから倍率を取得する
        switch (mRotation) {
            case Rotation_90:
            case Rotation_270:
                work.postRotate(90.0f);
                work.getValues(values);
                scaleX = values[0];
                scaleY = values[4];
                break;
            default:
                break;
        }
        // A 180 turn, or the extra 90 added for 90 and 270, leaves negative diagonal entries, so
        // only their magnitude gives the on-screen size factor.
        if (scaleX < 0.0f) {
            scaleX = -scaleX;
        }
        if (scaleY < 0.0f) {
            scaleY = -scaleY;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth() * scaleX;
        float imageHeight = drawable.getIntrinsicHeight() * scaleY;
        switch (mRotation) {
            case Rotation_90:
            case Rotation_270: {
                float swap = imageWidth;
                imageWidth = imageHeight;
                imageHeight = swap;
                break;
            }
            default:
                break;
        }
        int width = getWidth();
        int height = getHeight();
        // Centring ignores the current position; it replaces it, so a small image snaps to the
        // middle on every call.
        if (mCenteringMode && imageWidth < width) {
            int left;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_270:
                    left = (int) (width - imageWidth) / 2;
                    break;
                case Rotation_90:
                case Rotation_180:
                    left = (int) (((width - imageWidth) / 2) + imageWidth);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            float dx = left - transX;
            mMatrix.postTranslate(dx, 0.0f);
        } else if (imageWidth < width) {
            int maxX;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_270:
                    maxX = (int) (width - imageWidth);
                    break;
                case Rotation_90:
                case Rotation_180:
                    maxX = width;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (transX > maxX) {
                mMatrix.postTranslate(maxX - transX, 0.0f);
                transX = maxX;
            }
            int minX;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_270:
                    minX = 0;
                    break;
                case Rotation_90:
                case Rotation_180:
                    minX = (int) imageWidth;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (transX < minX) {
                mMatrix.postTranslate(minX - transX, 0.0f);
            }
        } else {
            // Wider than the view: the left edge may not pass 0 and the right edge may not pass
            // the view width. At 0 degrees, a 2000-wide image in a 1080 view with transX -1000 is
            // moved up to -920.
            int maxX;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_270:
                    maxX = 0;
                    break;
                case Rotation_90:
                case Rotation_180:
                    maxX = (int) imageWidth;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (transX > maxX) {
                mMatrix.postTranslate(maxX - transX, 0.0f);
                transX = maxX;
            }
            int minX;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_270:
                    minX = (int) (width - imageWidth);
                    break;
                case Rotation_90:
                case Rotation_180:
                    minX = width;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (transX < minX) {
                mMatrix.postTranslate(minX - transX, 0.0f);
            }
        }
        // The vertical axis follows the same three cases, but here the origin is offset for 180
        // and 270 instead of 90 and 180.
        if (mCenteringMode && imageHeight < height) {
            int top;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_90:
                    top = (int) (height - imageHeight) / 2;
                    break;
                case Rotation_180:
                case Rotation_270:
                    top = (int) (((height - imageHeight) / 2) + imageHeight);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            float dy = top - transY;
            mMatrix.postTranslate(0.0f, dy);
        } else if (imageHeight < height) {
            int maxY;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_90:
                    maxY = (int) (height - imageHeight);
                    break;
                case Rotation_180:
                case Rotation_270:
                    maxY = height;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (transY > maxY) {
                mMatrix.postTranslate(0.0f, maxY - transY);
                transY = maxY;
            }
            int minY;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_90:
                    minY = 0;
                    break;
                case Rotation_180:
                case Rotation_270:
                    minY = (int) imageHeight;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (transY < minY) {
                mMatrix.postTranslate(0.0f, minY - transY);
            }
        } else {
            int maxY;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_90:
                    maxY = 0;
                    break;
                case Rotation_180:
                case Rotation_270:
                    maxY = (int) imageHeight;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (transY > maxY) {
                mMatrix.postTranslate(0.0f, maxY - transY);
                transY = maxY;
            }
            int minY;
            switch (mRotation) {
                case Rotation_0:
                case Rotation_90:
                    minY = (int) (height - imageHeight);
                    break;
                case Rotation_180:
                case Rotation_270:
                    minY = height;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (transY < minY) {
                mMatrix.postTranslate(0.0f, minY - transY);
            }
        }
    }

    /**
     * Straight-line distance between the first two pointers, or 0 with fewer than two; pointers at
     * (0,0) and (30,40) give 50.
     */
    private final float getDistance(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() < 2) {
            return 0.0f;
        }
        float dx = motionEvent.getX(0) - motionEvent.getX(1);
        float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((dy * dy) + (dx * dx));
    }

    private final Handler getMHandler() {
        return mHandlerDelegate.getValue();
    }

    /**
     * Forces the MATRIX scale type so setImageMatrix takes effect. It reads the optional
     * un-namespaced attributes interval, speedDecRatio and inertial, falling back to the
     * constructor defaults. It then sends touches to onTouch and gesture callbacks to this view.
     */
    private final void initView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        setScaleType(ImageView.ScaleType.MATRIX);
        if (attributeSet != null) {
            mInterval = attributeSet.getAttributeIntValue(null, "interval", 20);
            mSpeedDecRatio = attributeSet.getAttributeFloatValue(null, "speedDecRatio", 0.85f);
            mInertial = attributeSet.getAttributeBooleanValue(null, "inertial", true);
        }
        setOnTouchListener(this);
        mGestureDetector = new GestureDetector(context, this);
        // The speed is still zero here, so this first thread ends after one sleep; onTouch starts
        // a new one when motion appears.
        if (mInertial) {
            startInertialThread();
        }
    }

    /**
     * Averages pointers 0 and 1 into the given point; callers must ensure the event has two
     * pointers.
     */
    private final void midPoint(PointF pointF, MotionEvent motionEvent) {
        float sumX = motionEvent.getX(0) + motionEvent.getX(1);
        float sumY = motionEvent.getY(0) + motionEvent.getY(1);
        pointF.set(sumX / 2.0f, sumY / 2.0f);
    }

    /**
     * Runs on the UI thread once per inertial tick and does nothing while a gesture is active. It
     * moves by mSpeed, clamps, then decays the speed and snaps components under 1 px to zero so
     * the thread can stop. At 0.85 a speed of 10 falls to 8.5, then 7.225, and reaches zero on the
     * 15th tick (10·0.85^15 ≈ 0.87).
     */
    private final void redraw() {
        if (mMode == Mode.NONE) {
            mPrevious.set(mPrevious.x + mSpeed.x, mPrevious.y + mSpeed.y);
            mMatrix.postTranslate(mSpeed.x, mSpeed.y);
            fixPositionVisible(mMatrix);
            mSpeed.set(mSpeed.x * mSpeedDecRatio, mSpeed.y * mSpeedDecRatio);
            PointF speed = mSpeed;
            if (-1.0f < speed.x && speed.x < 1.0f) {
                speed.x = 0.0f;
            }
            if (-1.0f < speed.y && speed.y < 1.0f) {
                speed.y = 0.0f;
            }
            setImageMatrix(mMatrix);
        }
    }

    /**
     * Returns at once if a thread is already running. The thread sleeps mInterval ms per turn, 20
     * by default, and ends when both speed components are zero or the view is detached; otherwise
     * it posts redraw to the view's handler. On exit it clears mInertialThread so onTouch can
     * start another thread later.
     */
    private final void startInertialThread() {
        if (mInertialThread != null) {
            return;
        }
        // 速度が 0 になるかデタッチされるまで一定間隔で慣性移動させる
        Thread thread = new Thread(() -> {
            MyLog.d("MyImageView.InertialThread: start, speed[" + mSpeed.x + "," + mSpeed.y + "]");
            while (!mIsDetached) {
                SystemClock.sleep(mInterval);
                PointF speed = mSpeed;
                if (speed.x == 0.0f && speed.y == 0.0f) {
                    break;
                }
                getMHandler().post(() -> redraw());
            }
            mInertialThread = null;
            MyLog.d("MyImageView.InertialThread: done, detached[" + mIsDetached + "], speed[" + mSpeed.x + ","
                    + mSpeed.y + "]");
        });
        mInertialThread = thread;
        thread.start();
    }

    /**
     * Rebuilds the matrix so the whole image fits the laid-out view, swapping image width and
     * height at 90 and 270. The result becomes both mFitScale and mCurRatio. The image is then
     * centred and rotated like the double-tap step zoom, and no listener is called.
     */
    public final void fitAndCentering() {
        if (mMatrix == null) {
            return;
        }
        Matrix matrix = mMatrix;
        matrix.reset();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        MyLog.d(" image size[" + intrinsicWidth + "," + intrinsicHeight + "]");
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            int width = getWidth();
            int height = getHeight();
            MyLog.d(" window size[" + width + "," + height + "]");
            int rotatedWidth;
            int rotatedHeight;
            switch (mRotation) {
                case Rotation_90:
                case Rotation_270:
                    rotatedWidth = intrinsicHeight;
                    rotatedHeight = intrinsicWidth;
                    break;
                default:
                    rotatedWidth = intrinsicWidth;
                    rotatedHeight = intrinsicHeight;
                    break;
            }
            float viewWidth = width;
            // The factor 0.99 leaves a small margin. For example, a 1080×1920 view and a 2000×1000
            // image at 0 degrees give 0.5346 and 1.9008, and the smaller value, 0.5346, is used.
            float scaleX = viewWidth / rotatedWidth * 0.99f;
            float viewHeight = height;
            float scaleY = viewHeight / rotatedHeight * 0.99f;
            MyLog.d(" scale[" + scaleX + "," + scaleY + "]");
            float scale = scaleX;
            if (scale > scaleY) {
                scale = scaleY;
            }
            mMatrix.postScale(scale, scale);
            mFitScale = scale;
            MyLog.d("fit scale[" + scale + "]");
            mCurRatio = scale;
            int left = (int) (viewWidth - intrinsicWidth * scale) / 2;
            int top = (int) (viewHeight - intrinsicHeight * scale) / 2;
            mMatrix.postTranslate(left, top);
            float degrees;
            switch (mRotation) {
                case Rotation_0:
                    degrees = 0.0f;
                    break;
                case Rotation_90:
                    degrees = 90.0f;
                    break;
                case Rotation_180:
                    degrees = 180.0f;
                    break;
                case Rotation_270:
                    degrees = 270.0f;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            mMatrix.postRotate(degrees, width / 2, height / 2);
            setImageMatrix(mMatrix);
        }
    }

    /**
     * Lets the inertial thread's loop end at its next check.
     */
    @Override // android.view.View
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDetached = true;
    }

    /**
     * The detector calls this on the second tap's down. Returning true makes onTouch skip its own
     * down branch, so the mode stays DOUBLE_TAP_MOVING, with a fresh anchor and move total for the
     * drag that follows.
     */
    @Override // android.view.GestureDetector.OnDoubleTapListener
    public boolean onDoubleTap(MotionEvent motionEvent) {
        MyLog.d("MyImageView: onDoubleTap");
        mMode = Mode.DOUBLE_TAP_MOVING;
        mTotalMoveDistanceOfThisTime = 0.0f;
        mPrevious.set(motionEvent.getX(), motionEvent.getY());
        return true;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Called once the detector rules out a double tap. A click is performed only if the fingers
     * moved less than 10 dip since the last down, so a short drag is not taken as a click.
     */
    @Override // android.view.GestureDetector.OnDoubleTapListener
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        float dipToPixel = TkUtil.INSTANCE.dipToPixel(getContext(), SINGLE_TAP_MOVE_LIMIT_DIP);
        MyLog.d("MyImageView.onSingleTapConfirmed: [" + mTotalMoveDistanceOfThisTime + "][" + dipToPixel + ']');
        if (mTotalMoveDistanceOfThisTime < dipToPixel) {
            performClick();
        }
        return true;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Passes each event to the detector first, then drives pan, pinch and double-tap zoom from the
     * raw actions. It always returns true except when a move arrives with no active mode.
     */
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        GestureDetector gestureDetector = mGestureDetector;
        if (gestureDetector == null) {
            MyLog.d("MyImageView: null");
            return true;
        } else if (gestureDetector.onTouchEvent(motionEvent)) {
            MyLog.d("MyImageView: onTouch cancel");
            return true;
        } else {
            ImageView imageView = (ImageView) view;
            // Masking with 255 drops the pointer index. The codes are down 0, up 1, move 2,
            // pointer down 5 and pointer up 6.
            switch (motionEvent.getAction() & 255) {
                case 0:
                    MyLog.d("MyImageView: onTouch(Down)");
                    // A new touch stops any inertial slide and starts tap detection from this
                    // point.
                    mSpeed.set(0.0f, 0.0f);
                    mTotalMoveDistanceOfThisTime = 0.0f;
                    mPrevious.set(motionEvent.getX(), motionEvent.getY());
                    mMode = Mode.ONE_POINT;
                    break;
                case 1:
                // Lifting any finger ends the gesture, so after a pinch the remaining finger does
                // not pan until a new down.
                case 6:
                    MyLog.d("MyImageView: onTouch(Up or PointerUp)");
                    if (mMode == Mode.DOUBLE_TAP_MOVING) {
                        MyLog.d("MyImageView: ダブルタップ完了[" + mTotalMoveDistanceOfThisTime + ']');
                        // A double tap that barely moved becomes a step zoom; one that was dragged
                        // keeps the ratio its drag produced.
                        if (mTotalMoveDistanceOfThisTime < TkUtil.INSTANCE.dipToPixel(getContext(), SINGLE_TAP_MOVE_LIMIT_DIP)) {
                            doDoubleTapZooming();
                        }
                    }
                    mMode = Mode.NONE;
                    OnScaleListener onScaleListener = mOnScaleListener;
                    if (onScaleListener != null) {
                        onScaleListener.onScaleEnd(mCurRatio, mFitScale);
                        break;
                    }
                    break;
                case 2:
                    PointF current;
                    // The anchor is the finger in one-point and double-tap modes and the
                    // two-finger midpoint in a pinch. With no active mode, the event is left
                    // unhandled.
                    switch (mMode) {
                        case ONE_POINT:
                        case DOUBLE_TAP_MOVING:
                            current = new PointF(motionEvent.getX(), motionEvent.getY());
                            break;
                        case TWO_POINT:
                            current = new PointF();
                            midPoint(current, motionEvent);
                            break;
                        default:
                            return false;
                    }
                    float dx = current.x - mPrevious.x;
                    float dy = current.y - mPrevious.y;
                    // Double-tap mode is left out here, because its vertical motion zooms instead
                    // of panning.
                    switch (mMode) {
                        case ONE_POINT:
                        case TWO_POINT:
                            mMatrix.postTranslate(dx, dy);
                            fixPositionVisible(mMatrix);
                            break;
                        default:
                            break;
                    }
                    // The step's Manhattan length is added, so dx 3 and dy -4 add 7.
                    mTotalMoveDistanceOfThisTime += (dx > 0.0f ? dx : -dx) + (dy > 0.0f ? dy : -dy);
                    switch (mMode) {
                        case DOUBLE_TAP_MOVING:
                        case TWO_POINT:
                            float scale;
                            float newRatio;
                            if (mMode == Mode.TWO_POINT) {
                                float distance = getDistance(motionEvent);
                                midPoint(mMid, motionEvent);
                                scale = distance / mOldDist;
                                newRatio = mCurRatio * scale;
                                mOldDist = distance;
                            } else {
                                // ダブルタップ後の縦方向の移動量で拡大縮小する
                                scale = ((dy * 0.3f) + 100) / 100.0f;
                                // dy is in pixels and positive downward, so dragging down 10 px
                                // multiplies the ratio by 1.03 and dragging up 10 px multiplies it
                                // by 0.97.
                                newRatio = mCurRatio * scale;
                            }
                            // 倍率は fit の 1/2（0.5 以下）から fit の 2 倍（5.004 以上）までに制限する
                            double minRatio = mFitScale / 2.0;
                            if (minRatio > MIN_SCALE) {
                                minRatio = 0.5d;
                            }
                            double maxRatio = mFitScale * 2.0;
                            if (maxRatio < 5.0040001869201660d) {
                                maxRatio = 5.0040001869201660d;
                            }
                            // On overflow, the step is rescaled so the ratio lands exactly on the
                            // bound. A ratio of 4.8 times 1.1 would be 5.28, so with the bound
                            // 5.004 the factor becomes about 1.0425.
                            if (newRatio < minRatio) {
                                scale = (float) ((scale * minRatio) / newRatio);
                                newRatio = (float) minRatio;
                            } else if (newRatio > maxRatio) {
                                scale = (float) ((scale * maxRatio) / newRatio);
                                newRatio = (float) maxRatio;
                            }
                            mCurRatio = newRatio;
                            if (mMode == Mode.TWO_POINT) {
                                // The pinch scales about the finger midpoint. Position is clamped
                                // again after the scaling.
                                mMatrix.postScale(scale, scale, mMid.x, mMid.y);
                                fixPositionVisible(mMatrix);
                            } else {
                                int width = getWidth();
                                int height = getHeight();
                                // The double-tap zoom pivots on the view centre, not on the
                                // finger.
                                mMatrix.postScale(scale, scale, width / 2, height / 2);
                                fixPositionVisible(mMatrix);
                            }
                            OnScaleListener scaleListener = mOnScaleListener;
                            if (scaleListener != null) {
                                scaleListener.onScale(mCurRatio);
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                    // mPrevious still holds the old anchor, so this is the step just applied, in
                    // pixels per event. redraw uses it only after the fingers lift.
                    PointF speed = new PointF(current.x - mPrevious.x, current.y - mPrevious.y);
                    mSpeed = speed;
                    // A thread is started only when none is running and there is motion to carry
                    // on.
                    if (mInertial && mInertialThread == null && (speed.x != 0.0f || speed.y != 0.0f)) {
                        startInertialThread();
                    }
                    mPrevious.set(current.x, current.y);
                    break;
                case 5:
                    MyLog.d("MyImageView: onTouch(PointerDown)");
                    mPrevious.set(motionEvent.getX(), motionEvent.getY());
                    float pointerDistance = getDistance(motionEvent);
                    mOldDist = pointerDistance;
                    mTotalMoveDistanceOfThisTime = 0.0f;
                    // Fingers 10 px apart or closer do not start a pinch, and the mode stays as it
                    // was. Otherwise the anchor moves from the first finger to the midpoint, so
                    // the first pinch move does not jump.
                    if (pointerDistance > 10.0f) {
                        midPoint(mPrevious, motionEvent);
                        mMode = Mode.TWO_POINT;
                        break;
                    }
                    break;
            }
            imageView.setImageMatrix(mMatrix);
            Runnable runnable = onMoveListener;
            if (runnable != null) {
                runnable.run();
            }
            return true;
        }
    }

    /**
     * Only the state changes; the matrix shows it after the next rebuild, such as fitAndCentering.
     */
    public final void resetRotation() {
        mRotation = Rotation.Rotation_0;
    }

    /**
     * Steps a quarter turn back (0 to 270 to 180 to 90 to 0) in state only. mMatrix is untouched,
     * so the view shows it after a method that rebuilds the matrix.
     */
    public final void rotateLeft() {
        Rotation rotation;
        switch (mRotation) {
            case Rotation_0:
                rotation = Rotation.Rotation_270;
                break;
            case Rotation_90:
                rotation = Rotation.Rotation_0;
                break;
            case Rotation_180:
                rotation = Rotation.Rotation_90;
                break;
            case Rotation_270:
                rotation = Rotation.Rotation_180;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        mRotation = rotation;
        MyLog.d("rotation[" + mRotation + "]");
    }

    /**
     * Steps a quarter turn forward (0 to 90 to 180 to 270 to 0) in state only, like rotateLeft.
     */
    public final void rotateRight() {
        Rotation rotation;
        switch (mRotation) {
            case Rotation_0:
                rotation = Rotation.Rotation_90;
                break;
            case Rotation_90:
                rotation = Rotation.Rotation_180;
                break;
            case Rotation_180:
                rotation = Rotation.Rotation_270;
                break;
            case Rotation_270:
                rotation = Rotation.Rotation_0;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        mRotation = rotation;
        MyLog.d("rotation[" + mRotation + "]");
    }

    /**
     * Holds a single listener, which each call replaces; null stops notifications.
     */
    public final void setOnScaleListener(OnScaleListener onScaleListener) {
        mOnScaleListener = onScaleListener;
    }

    public final static class Companion {
        private Companion() {
        }
    }

    /**
     * onScale receives each new ratio during a pinch or double-tap drag and after a step zoom.
     * onScaleEnd receives the ratio together with the fit scale on each up or pointer up and after
     * a step zoom.
     */
    public interface OnScaleListener {
        void onScale(float ratio);

        void onScaleEnd(float ratio, float fitScale);
    }

}
