/*
 * Turns `m:NNN` image sources from Html.ImageGetter into drawables for a TextView. Numbers 1001 to
 * 1003 map to bundled drawables that are sized at once. Any other number gets an empty
 * ImageDrawable, which is returned right away and filled later. The fill starts with a Coil
 * request that may only use the memory cache. ImageTargetCallback stores the scaled bitmap in a
 * shared holder. On a hit, ImageLoadCacheListener puts it into the drawable; on a miss, it starts
 * ImageRequestLauncher, whose ImageLoadResultListener fills the drawable and calls refresh.
 */
package app.image;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Ref;

import coil.Coil;
import coil.ImageLoader;
import coil.request.CachePolicy;
import coil.request.ImageRequest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

import jp.quasatro.util.MyLogger;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

import app.activity.TextZoomSettings;

import tkmv.R;


import androidx.appcompat.app.AppCompatActivity;

// カスタムの絵文字読み込み処理クラス
public abstract class EmojiImageGetter implements Html.ImageGetter {
    /**
     * A weak reference, so this getter alone does not keep the activity reachable. Once it is
     * cleared, getDrawable returns null and drawableToBitmap uses a scale of 1.
     */
    public final WeakReference contextRef;
    public final TextView textView;
    /**
     * Base size for emoji. Bundled emoji get 70% of it as width, and downloaded ones get a square
     * box of 99% of it. It is set from TextZoomSettings.textSizeLarge, truncated to int.
     */
    public int maxWidth;

    /**
     * Built through LoggerFactory on the first getLogger call, so a getter creates its MyLogger
     * only when it first logs.
     */
    public final Lazy loggerLazy;

    public EmojiImageGetter(AppCompatActivity context, TextView textView) {
        this.textView = textView;
        this.contextRef = new WeakReference(context);
        this.maxWidth = ((int) TextZoomSettings.textSizeLarge);
        this.loggerLazy = LazyKt.lazy(LoggerFactory.INSTANCE);
    }

    public final MyLogger getLogger() {
        return (MyLogger) loggerLazy.getValue();
    }

    // 非同期イメージ読み込み完了時の再描写
    public void refresh(Bitmap bitmap) {
        TextView textView = this.textView;
        // Setting the text to its own value makes the TextView lay out its image spans again, so
        // placeholders whose bounds were just set are drawn at their new size. The bitmap argument
        // is not used here.
        textView.setText(textView.getText());
    }

    /**
     * Drawableを拡大あとBitmapへ変換
     *
     * @param getter   画面密度の取得に使うImageGetter
     * @param drawable 変換元
     * @param width    幅
     * @param height   高さ
     * @return 変換後のBitmap
     */
    public final static Bitmap drawableToBitmap(EmojiImageGetter getter, Drawable drawable, int width, int height) {
        Context context = (AppCompatActivity) getter.contextRef.get();
        Integer densityDpi = null;
        {
            Resources resources = context != null ? context.getResources() : null;
            DisplayMetrics displayMetrics = (resources == null) ? null : resources.getDisplayMetrics();
            if (displayMetrics != null) {
                densityDpi = Integer.valueOf(displayMetrics.densityDpi);
            }
        }

        float densityScale = 1.0f;
        if ((densityDpi != null) && (drawable instanceof BitmapDrawable)) {
            // Scaling applies only to a BitmapDrawable whose bitmap carries a density. A density
            // of 0 (unknown) keeps the scale at 1. For example, densityDpi 480 gives 480 / 160 =
            // 3.0.
            if (((BitmapDrawable) drawable).getBitmap().getDensity() != 0) {
                densityScale = (densityDpi.intValue()) / 160.0f;
            }
        }

        // Requested size times the scale, truncated. Width 40 becomes 120 at scale 3.0 and 105 at
        // 2.625 (420 dpi).
        int width2 = (int) (width * densityScale);
        int height2 = (int) (height * densityScale);

        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() == null) {
                throw (new IllegalArgumentException("bitmap is null"));
            }
            // A bitmap that already has the target size is returned as is. Otherwise a filtered,
            // scaled bitmap is created.
            bitmap = (width2 == bitmapDrawable.getBitmap().getWidth() &&
                    height2 == bitmapDrawable.getBitmap().getHeight()) ?
                    bitmapDrawable.getBitmap() : Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), width2, height2, true);
        } else {
            // Any other drawable is drawn into a new ARGB_8888 bitmap of the target size. Its
            // bounds are saved first and restored after drawing, so the caller's drawable keeps
            // its own layout.
            Rect bounds = drawable.getBounds();
            int left = bounds.left;
            int top = bounds.top;
            int right = bounds.right;
            int bottom = bounds.bottom;
            bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width2, height2);
            drawable.draw(new Canvas(bitmap));
            drawable.setBounds(left, top, right, bottom);
        }
        return bitmap;
    }

    /**
     * Returns null when the activity is gone; otherwise it returns a drawable at once. For
     * downloaded emoji that drawable has empty bounds until a listener fills it.
     */
    @Override
    public final Drawable getDrawable(String source) {
        AppCompatActivity activity = (AppCompatActivity) this.contextRef.get();
        if (activity == null) {
            return null;
        }

        // An empty match means the source has no emoji number, so the fallback image is used.
        String str = StringUtil.extractMatchString("m:([0-9]+)", source);

        Drawable drawable = null;
        if (str.length() == 0) {
            // m:NNN が無いのでデフォルト画像を使う
            drawable = activity.getResources().getDrawable(R.drawable.emoji_unknown);
        } else {
            int emojiNo = Integer.parseInt(str);
            switch (emojiNo) {
                case 1001: {
                    drawable = activity.getResources().getDrawable(R.drawable.app_check);

                    // Width is 70% of maxWidth, and height keeps the drawable's aspect ratio using
                    // integer division. For example, maxWidth 40 gives width 28, and a 64×48
                    // drawable gives height 48 × 28 / 64 = 21. Both values then go through
                    // dipToPixel for the bounds.
                    int emoWidth = (maxWidth * 7) / 10;
                    int emoHeight = drawable.getIntrinsicHeight() * emoWidth / drawable.getIntrinsicWidth();
                    TkUtil tkUtil = TkUtil.INSTANCE;
                    drawable.setBounds(0, 0, tkUtil.dipToPixel(activity, emoWidth), tkUtil.dipToPixel(activity, emoHeight));
                }
                break;

                case 1002: {
                    drawable = activity.getResources().getDrawable(R.drawable.app_cross);

                    int emoWidth = (maxWidth * 7) / 10;
                    int emoHeight = drawable.getIntrinsicHeight() * emoWidth / drawable.getIntrinsicWidth();
                    TkUtil tkUtil = TkUtil.INSTANCE;
                    drawable.setBounds(0, 0, tkUtil.dipToPixel(activity, emoWidth), tkUtil.dipToPixel(activity, emoHeight));
                }
                break;

                case 1003: {
                    drawable = activity.getResources().getDrawable(R.drawable.emoji_good);

                    int emoWidth = (maxWidth * 7) / 10;
                    int emoHeight = drawable.getIntrinsicHeight() * emoWidth / drawable.getIntrinsicWidth();
                    TkUtil tkUtil = TkUtil.INSTANCE;
                    drawable.setBounds(0, 0, tkUtil.dipToPixel(activity, emoWidth), tkUtil.dipToPixel(activity, emoHeight));
                }
                break;

                default: {
                    String emojiUrl = "https://img.mixi.net/img/emoji/" + emojiNo + ".gif";

                    getLogger().dd(
                            "emojiNo[" + emojiNo + "] url[" + emojiUrl + "]");

                    // 画像を非同期で取得する
                    ImageDrawable emojiDrawable = new ImageDrawable();
                    // This placeholder is the drawable returned to Html. The listeners later set
                    // its inner drawable and bounds, so this same instance must reach them.
                    drawable = emojiDrawable;

                    // Edge of the square box for the downloaded bitmap: 99% of maxWidth, converted
                    // by dipToPixel and truncated.
                    int maxSize = (int) TkUtil.INSTANCE.dipToPixel(activity, maxWidth * 0.99f);

                    Ref.ObjectRef order_rb = new Ref.ObjectRef();
                    // ImageLoadCacheListener.onSuccess overwrites this with "MEMORY". The log at
                    // the end prints whichever value it holds when that line runs.
                    order_rb.element = "DISK or NETWORK";

                    Context mContext = activity;

                    ImageRequest.Builder request = new ImageRequest.Builder(mContext);

                    request.data(emojiUrl);
                    LifecycleOwner lifecycleOwner = activity;
                    request.lifecycle(lifecycleOwner.getLifecycle());
                    CachePolicy enabledPolicy = CachePolicy.ENABLED;

                    // メモリからの読み込みのみ有効にする
                    request.memoryCachePolicy(enabledPolicy);
                    // With disk and network disabled, only the memory cache can answer this
                    // request. A miss is reported to the listener's onError, which starts the full
                    // load.
                    request.diskCachePolicy(CachePolicy.DISABLED);
                    request.networkCachePolicy(CachePolicy.DISABLED);

                    // Ensures drawableToBitmap receives a software bitmap.
                    request.allowHardware(false);

                    // 処理順1.メモリ読み込みしてコールバックで受け取り
                    Ref.ObjectRef resultHolder = new Ref.ObjectRef();

                    // Mode 0 target: converts the result to a maxSize × maxSize bitmap, before
                    // density scaling, and leaves it in resultHolder for the listener to read.
                    ImageTargetCallback imageTargetCallback =
                            new ImageTargetCallback(resultHolder, this, maxSize, 0);
                    request.target(imageTargetCallback);

                    // 処理順2.メモリに無ければリスナーからネットワーク読み込みを非同期リクエストする
                    ImageLoadCacheListener memoryDiskCallback = new ImageLoadCacheListener(
                            this, emojiUrl, activity, activity, maxSize,
                            emojiDrawable, resultHolder, emojiUrl, emojiDrawable, order_rb);
                    request.listener(memoryDiskCallback);

                    ImageRequest cacheCheckRequest = request.build();
                    ImageLoader imageLoader = Coil.imageLoader(mContext);
                    imageLoader.enqueue(cacheCheckRequest); // コールバック分岐処理の始まり

                    getLogger().d("絵文字取得: 準備完了[" + ((String) order_rb.element) + "] [" + emojiUrl + "]");
                }
                break;
            }
        }
        return drawable;
    }
}
