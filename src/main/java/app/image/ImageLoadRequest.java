/*
 * Carries the inputs of one thumbnail load for a list row and starts it. start launches
 * ListImageLoadTask in the activity's lifecycle scope, and that task calls loadImageBitmap. Each
 * call to loadImageBitmap runs a fresh ImageLoadTask, which reads these fields and writes
 * loadStartTime.
 */
package app.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;


import app.ui.handlers.ImageViewerHolder;

import java.lang.ref.WeakReference;

import tkmv.model.ListItem;

// サムネイル読み込みリクエスト
public final class ImageLoadRequest {
    public final AppCompatActivity activity;
    /**
     * The view and the item are held weakly. ImageLoadTask reads listRef and handles a cleared
     * reference as a non-local list.
     */
    public final WeakReference<ImageView> thumbRef;
    public final WeakReference<ListItem> listRef;
    public final String imageUrl;
    public final int thumbSize;
    public final String tag;
    /**
     * Optional. When set, ImageLoadTask starts a DelayedCheckCoroutine on the viewer activity
     * before downloading.
     */
    public ImageViewerHolder viewerHolder;
    public long loadStartTime;

    public ImageLoadRequest(AppCompatActivity activity, ImageView thumbImage, ListItem item, String mImageUrl, int thumbSize) {
        this.activity = activity;
        this.imageUrl = mImageUrl;
        this.thumbSize = thumbSize;
        this.thumbRef = new WeakReference<>(thumbImage);
        this.listRef = new WeakReference<>(item);
        // The thumbnail view must already have a non-null tag, because toString is called on it
        // here.
        this.tag = thumbImage.getTag().toString();
    }

    public final void start() {
        LifecycleCoroutineScope s = LifecycleOwnerKt.getLifecycleScope(this.activity);
        // ListImageLoadTask loads through loadImageBitmap (ImageLoadTask) and applies the result.
        ListImageLoadTask task = new ListImageLoadTask(this);
        BuildersKt.launch(s, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> task.run(cont));
    }

    public final Bitmap loadImageBitmap() {
        return new ImageLoadTask(this).load();
    }
}
