package app.image;

import kotlin.Unit;
import X1.m0_2;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import q3.p_2;

import u0.n_2;

// 画像ロードリクエスト発行(ネットワーク)
public final class ImageRequestLauncher extends j3.i_2 implements p_2 {
    /**
     * Issues the disk or network emoji request and returns without waiting. The result arrives
     * through ImageLoadResultListener.
     */
    public final EmojiImageGetter owner;
    public final Context context;
    public final String url;
    public final LifecycleOwner lifecycleOwner;
    public final int maxSize;
    public final ImageDrawable placeholder;
    public final boolean cacheOnly;

    public ImageRequestLauncher(EmojiImageGetter owner, Context context, String url, LifecycleOwner lifecycleOwner, int maxSize, ImageDrawable placeholder, boolean cacheOnly, h3.e_2 completion) {
        super(2, completion);

        this.owner = owner;
        this.context = context;
        this.url = url;
        this.lifecycleOwner = lifecycleOwner;
        this.maxSize = maxSize;
        this.placeholder = placeholder;
        this.cacheOnly = cacheOnly;
    }

    @Override
    public final h3.e_2 create(Object value, h3.e_2 completion) {
        return new ImageRequestLauncher(this.owner, this.context, this.url, this.lifecycleOwner, this.maxSize, this.placeholder, this.cacheOnly, completion);
    }

    @Override
    public final Object invoke(Object value, Object obj) {
        ImageRequestLauncher imageRequestLauncher = (ImageRequestLauncher) create((A3.y_2) value, (h3.e_2) obj);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so unit is returned after one synchronous run.
        imageRequestLauncher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        i3.a_2 coroutineSingletons = i3.a_2.COROUTINE_SUSPENDED;

        // 例外が発生していれば再スローする
        m0_2.H(result);
        EmojiImageGetter owner = this.owner;
        Context context = this.context;

        n_2 loader = u0.a_2.a(context);
        E0.i_2 builder1 = new E0.i_2(context);

        String value_url = url;
        builder1.c = value_url;

        LifecycleOwner lifecycleOwner = this.lifecycleOwner;
        // A null lifecycleOwner leaves the request unbound to any lifecycle.
        builder1.J = lifecycleOwner != null ? lifecycleOwner.getLifecycle() : null;
        // cacheOnly is copied into r. The only caller shown passes false.
        builder1.r = Boolean.valueOf(this.cacheOnly);

        r3.t_2 resultHolder = new r3.t_2();
        int maxSize = this.maxSize;
        // Uses the same maxSize as the memory check, so both paths produce bitmaps of the same
        // dimensions and the listener uses them unresized.
        ImageTargetCallback imageTargetCallback =
                new ImageTargetCallback(resultHolder, owner, maxSize, 1);
        builder1.d = imageTargetCallback;
        builder1.M = null;
        builder1.N = null;
        builder1.O = null;

        // 完了時の結果通知
        ImageLoadResultListener listener = new ImageLoadResultListener(owner, value_url, value_url, resultHolder, placeholder);
        builder1.e = listener;

        // Only enqueues the request. Completion comes later through the target and the listener.
        loader.b(builder1.a());
        return Unit.INSTANCE;
    }
}
