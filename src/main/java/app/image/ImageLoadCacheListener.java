/*
 * Coil listener for the memory-only emoji request from EmojiImageGetter.getDrawable. On a hit, it
 * puts the bitmap that ImageTargetCallback left in resultHolder into the placeholder and records
 * "MEMORY" in the shared label. On a miss, it starts the full load through ImageRequestLauncher on
 * the IO dispatcher, unless RecentLoadTracker shows the URL was just requested. Both holders are
 * Ref.ObjectRef instances shared with the getter and the target.
 */
package app.image;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;


import jp.quasatro.util.MyLogger;

import androidx.appcompat.app.AppCompatActivity;

// 画像リクエストの結果通知処理(メモリキャッシュのみ)
public final class ImageLoadCacheListener implements ImageRequest.Listener {
    public final EmojiImageGetter owner;
    public final String url;
    public final LifecycleOwner lifecycleOwner;
    public final Context context;
    public final int maxSize;
    /**
     * placeholder and targetDrawable get the same ImageDrawable from getDrawable, and url and
     * sourceUrl get the same string. placeholder is passed on to the launcher; targetDrawable is
     * filled here.
     */
    public final ImageDrawable placeholder;
    public final Ref.ObjectRef resultHolder;
    public final String sourceUrl;
    public final ImageDrawable targetDrawable;
    public final Ref.ObjectRef memoryHolder;

    public ImageLoadCacheListener(EmojiImageGetter owner, String url, AppCompatActivity lifecycleOwner, AppCompatActivity context, int maxSize, ImageDrawable placeholder, Ref.ObjectRef resultHolder, String sourceUrl, ImageDrawable targetDrawable, Ref.ObjectRef memoryHolder) {
        this.owner = owner;
        this.url = url;
        this.lifecycleOwner = lifecycleOwner;
        this.context = context;
        this.maxSize = maxSize;
        this.placeholder = placeholder;
        this.resultHolder = resultHolder;
        this.sourceUrl = sourceUrl;
        this.targetDrawable = targetDrawable;
        this.memoryHolder = memoryHolder;
    }

    /**
     * Runs when the memory-only request finds nothing. It launches the disk or network request unless the
     * same URL was marked within 2 seconds.
     */
    @Override
    public final void onError(ImageRequest request, ErrorResult errorResult) {
        // メモリに無い時のリクエスト開始
        MyLogger owner_logger = this.owner.getLogger();
        String msg = "絵文字取得: DISK or NETWORK リクエスト開始 url[" + this.url + "]";
        owner_logger.d(msg);

        if (RecentLoadTracker.INSTANCE.isRecentlyLoaded(this.url)) {
            String msg2 = "絵文字取得キャンセル: リクエスト済み[" + this.url + "]";
            this.owner.getLogger().d(msg2);
        } else {
            // The URL is marked before launching, so another getDrawable for the same URL within 2
            // seconds finds the mark and stops at the branch above.
            RecentLoadTracker.INSTANCE.markLoaded(this.url);

            // The launch runs in the activity's lifecycle scope, so it is cancelled with that
            // lifecycle. On the IO dispatcher, run only builds and enqueues the second request.
            LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this.lifecycleOwner);
            CoroutineContext dispatcher = Dispatchers.getIO();
            ImageRequestLauncher launcher = new ImageRequestLauncher(this.owner, this.context, this.url, this.lifecycleOwner, this.maxSize, this.placeholder, false);
            BuildersKt.launch(lifecycleScope, dispatcher, CoroutineStart.DEFAULT, (scope, cont) -> {
                launcher.run();
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public final void onSuccess(ImageRequest request, SuccessResult result) {
        // 成功時のみ処理
        if (this.resultHolder.element != null) {
            // Runs only when the target stored a bitmap; a null holder leaves the placeholder
            // empty.
            this.owner.getLogger().d("絵文字取得完了: 直接レンダリング: url[" + this.sourceUrl + "] from[" + result + "]");

            // 取得時にサイズ変更済みなので、リサイズ無しでそのまま使う
            Ref.ObjectRef resultHolder = this.resultHolder;
            BitmapDrawable resultDrawable = new BitmapDrawable((Bitmap) resultHolder.element);

            // 上寄せ・水平中央寄せ
            resultDrawable.setGravity(49);

            (this.targetDrawable).drawable = resultDrawable;
            // The inner drawable and the placeholder both get the bitmap's intrinsic size as
            // bounds, because the text layout sizes the image from the placeholder's bounds.
            // Unlike ImageLoadResultListener, this path does not call refresh.
            int w = resultDrawable.getIntrinsicWidth();
            int h = resultDrawable.getIntrinsicHeight();
            resultDrawable.setBounds(0, 0, w, h);
            this.targetDrawable.setBounds(0, 0, w, h);

            // Read by the log at the end of getDrawable.
            this.memoryHolder.element = "MEMORY";
        }
    }
}
