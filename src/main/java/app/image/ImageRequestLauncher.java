/*
 * Builds and enqueues the second Coil request for an emoji after the memory-only request missed.
 * The cache policies stay at the loader's defaults, and the request follows the lifecycle if one
 * is given. A fresh resultHolder links an ImageTargetCallback, which stores the scaled bitmap, to
 * an ImageLoadResultListener, which fills the placeholder and triggers the owner's refresh.
 */
package app.image;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import kotlin.jvm.internal.Ref;

// 画像ロードリクエスト発行(ネットワーク)
public final class ImageRequestLauncher {
    public final EmojiImageGetter owner;
    public final Context context;
    public final String url;
    public final LifecycleOwner lifecycleOwner;
    public final int maxSize;
    public final ImageDrawable placeholder;
    public final boolean cacheOnly;

    public ImageRequestLauncher(EmojiImageGetter owner, Context context, String url, LifecycleOwner lifecycleOwner, int maxSize, ImageDrawable placeholder, boolean cacheOnly) {
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.lifecycleOwner = lifecycleOwner;
        this.maxSize = maxSize;
        this.placeholder = placeholder;
        this.cacheOnly = cacheOnly;
    }

    public final void run() {
        EmojiImageGetter owner = this.owner;
        Context context = this.context;

        ImageLoader loader = Coil.imageLoader(context);
        ImageRequest.Builder builder1 = new ImageRequest.Builder(context);

        String value_url = url;
        builder1.data(value_url);

        LifecycleOwner lifecycleOwner = this.lifecycleOwner;
        // Without a lifecycle owner, the request is not tied to any lifecycle.
        if (lifecycleOwner != null) {
            builder1.lifecycle(lifecycleOwner.getLifecycle());
        }
        // cacheOnly goes to allowHardware; the only caller passes false (software bitmaps, which
        // drawableToBitmap can draw).
        builder1.allowHardware(this.cacheOnly);

        // A new holder per run, so separate launches never share a result.
        Ref.ObjectRef resultHolder = new Ref.ObjectRef();
        int maxSize = this.maxSize;
        // Mode 1 target; its conversion to maxSize × maxSize is the same as in mode 0.
        ImageTargetCallback imageTargetCallback =
                new ImageTargetCallback(resultHolder, owner, maxSize, 1);
        builder1.target(imageTargetCallback);

        // 完了時の結果通知
        ImageLoadResultListener listener = new ImageLoadResultListener(owner, value_url, value_url, resultHolder, placeholder);
        builder1.listener(listener);

        // Returns right after enqueue; the callbacks run when Coil finishes the request.
        loader.enqueue(builder1.build());
    }
}
