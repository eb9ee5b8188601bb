/*
 * Coil listener for the full emoji request built by ImageRequestLauncher. On success, it moves the
 * bitmap that ImageTargetCallback stored in resultHolder into the placeholder from getDrawable. It
 * then sizes both drawables to the bitmap and calls the owner's refresh. On error, it only logs,
 * and the placeholder stays empty.
 */
package app.image;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import jp.quasatro.util.MyLogger;

import kotlin.jvm.internal.Ref;

// 画像リクエストの結果通知処理
public final class ImageLoadResultListener implements ImageRequest.Listener {
    public final EmojiImageGetter owner;
    public final String url;
    /**
     * Holds the same URL as url. This field is used in the success logs, and url in the error log.
     */
    public final String logUrl;
    public final Ref.ObjectRef resultHolder;
    public final ImageDrawable placeholder;

    public ImageLoadResultListener(EmojiImageGetter owner, String url, String logUrl, Ref.ObjectRef resultHolder, ImageDrawable placeholder) {
        this.owner = owner;
        this.url = url;
        this.logUrl = logUrl;
        this.resultHolder = resultHolder;
        this.placeholder = placeholder;
    }

    @Override
    public final void onError(ImageRequest request, ErrorResult event) {
        Throwable ex = event.getThrowable();
        this.owner.getLogger().e(
                "絵文字取得失敗: url[" + this.url + "] : " + ex.getLocalizedMessage(), ex
        );
    }

    @Override
    public final void onSuccess(ImageRequest request, SuccessResult result) {
        MyLogger owner_logger = this.owner.getLogger();
        String msg = "絵文字取得完了: url[" + this.logUrl + "] from[" + result + "]";
        owner_logger.d(msg);

        // 成功時のみ処理
        if (this.resultHolder.element != null) {
            // Skipped when the target stored nothing.
            this.owner.getLogger().d(
                    "絵文字取得完了: 再レンダリング: url[" + this.logUrl + "] from[" + result + "]");

            Ref.ObjectRef resultHolder = this.resultHolder;
            BitmapDrawable resultDrawable = new BitmapDrawable((Bitmap) resultHolder.element);

            // 上寄せ・水平中央寄せ
            resultDrawable.setGravity(49);

            // The placeholder's bounds must be set before refresh, because the redraw lays out the
            // image using those bounds.
            this.placeholder.drawable = resultDrawable;
            int w = resultDrawable.getIntrinsicWidth();
            int h = resultDrawable.getIntrinsicHeight();
            resultDrawable.setBounds(0, 0, w, h);
            this.placeholder.setBounds(0, 0, w, h);
            // The base class ignores this bitmap and resets the text. RedrawImageGetter acts only
            // when the bitmap is non-null.
            this.owner.refresh((Bitmap) resultHolder.element);
        }
    }
}
