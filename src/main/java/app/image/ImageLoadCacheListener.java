package app.image;

import A3.I_2;

import X1.m0_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;


import jp.quasatro.util.MyLogger;

import r3.t_2;

import y.p_2;

// 画像リクエストの結果通知処理(メモリキャッシュのみ)
public final class ImageLoadCacheListener implements E0.j_2 {
    public final EmojiImageGetter owner;
    public final String url;
    public final LifecycleOwner lifecycleOwner;
    public final Context context;
    public final int maxSize;
    public final ImageDrawable placeholder;
    public final t_2 resultHolder;
    public final String sourceUrl;
    public final ImageDrawable targetDrawable;
    public final t_2 memoryHolder;

    public ImageLoadCacheListener(EmojiImageGetter owner, String url, p_2 lifecycleOwner, p_2 context, int maxSize, ImageDrawable placeholder, t_2 resultHolder, String sourceUrl, ImageDrawable targetDrawable, t_2 memoryHolder) {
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
     * Runs when the memory-only request starts. It launches the disk or network request unless the
     * same URL was marked within 2 seconds.
     */
    @Override
    public final void a(E0.f_2 errorResult) {
        // メモリに無い時のリクエスト開始
        MyLogger owner_logger = this.owner.getLogger();
        String msg = "絵文字取得: DISK or NETWORK リクエスト開始 url[" + this.url + "]";
        owner_logger.d(msg);

        // Repeated emoji with the same URL inside 2 seconds get no request of their own.
        if (RecentLoadTracker.INSTANCE.isRecentlyLoaded(this.url)) {
            String msg2 = "絵文字取得キャンセル: リクエスト済み[" + this.url + "]";
            this.owner.getLogger().d(msg2);
        } else {
            // Marked before launching, so calls arriving during the launch are already suppressed.
            RecentLoadTracker.INSTANCE.markLoaded(this.url);

            LifecycleCoroutineScope lifecycleScope = m0_2.v(this.lifecycleOwner);
            H3.e_2 dispatcher = I_2.a;
            // cacheOnly is false. The launcher's result listener fills this.placeholder, the
            // drawable already handed back by getDrawable.
            q_2.E(lifecycleScope, dispatcher, new ImageRequestLauncher(this.owner, this.context, this.url, this.lifecycleOwner, this.maxSize, this.placeholder, false, null), 2);
        }
    }

    @Override
    public final void b(E0.s_2 result) {
        // 成功時のみ処理
        if (this.resultHolder.a != null) {
            // No refresh is called on this path. The drawable is filled in place.
            this.owner.getLogger().d("絵文字取得完了: 直接レンダリング: url[" + this.sourceUrl + "] from[" + result + "]");

            // 取得時にサイズ変更済みなので、リサイズ無しでそのまま使う
            t_2 resultHolder = this.resultHolder;
            BitmapDrawable resultDrawable = new BitmapDrawable((Bitmap) resultHolder.a);

            // 上寄せ・水平中央寄せ
            resultDrawable.setGravity(49);

            (this.targetDrawable).drawable = resultDrawable;
            int w = resultDrawable.getIntrinsicWidth();
            int h = resultDrawable.getIntrinsicHeight();
            resultDrawable.setBounds(0, 0, w, h);
            // Both bounds are set so the outer drawable reports the inner image's size.
            this.targetDrawable.setBounds(0, 0, w, h);

            // If this runs before getDrawable's final log, that log shows MEMORY.
            this.memoryHolder.a = "MEMORY";
        }
    }
}
