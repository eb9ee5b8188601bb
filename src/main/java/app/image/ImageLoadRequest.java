package app.image;

import X1.m0_2;

import android.widget.ImageView;

import androidx.lifecycle.LifecycleCoroutineScope;


import app.ui.handlers.ImageViewerHolder;

import java.lang.ref.WeakReference;

import model.ListItem;

import y.p_2;

// サムネイル読み込みリクエスト
public final class ImageLoadRequest {
    public final p_2 activity;
    /**
     * Weak references keep a pending load from holding the view or list item alive.
     */
    public final WeakReference thumbRef;
    public final WeakReference listRef;
    public final String imageUrl;
    public final int thumbSize;
    public final String tag;
    public ImageViewerHolder viewerHolder;
    public long loadStartTime;

    public ImageLoadRequest(p_2 activity, ImageView thumbImage, ListItem item, String mImageUrl, int thumbSize) {
        this.activity = activity;
        this.imageUrl = mImageUrl;
        this.thumbSize = thumbSize;
        this.thumbRef = new WeakReference(thumbImage);
        this.listRef = new WeakReference(item);
        // thumbImage and its tag must be non-null, or construction fails. The tag is copied once,
        // here.
        this.tag = thumbImage.getTag().toString();
    }

    public final void start() {
        LifecycleCoroutineScope s = m0_2.v(this.activity);
        // Starts ListImageLoadTask, not ImageLoadTask, in the activity's lifecycle scope.
        q_2.E(s, null, new ListImageLoadTask(this, null), 3);
    }
}
