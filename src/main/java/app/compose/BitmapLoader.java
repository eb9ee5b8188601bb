/*
 * Decodes a downscaled, orientation-corrected Bitmap for an ImageLoadRequest as the body of a
 * coroutine. It reads the image bounds first and derives inSampleSize from the requested width and
 * height. It then decodes the real bitmap from the same descriptor, queries MediaStore for the
 * orientation column, and rotates the bitmap when that value is non-zero. Any failure is logged
 * and yields null. A request whose ImageView has already been collected also yields null.
 */
package app.compose;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import jp.quasatro.util.MyLog;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;

public final class BitmapLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageLoadRequest owner;

    public BitmapLoader(ImageLoadRequest imageLoadRequest, Continuation continuation) {
        super(2, continuation);
        this.owner = imageLoadRequest;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new BitmapLoader(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance bound to the given continuation and runs the body at once. The
        // CoroutineScope argument is only cast and is never used.
        return ((BitmapLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Bitmap createBitmap;
        int i;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        long currentTimeMillis = System.currentTimeMillis();
        ImageLoadRequest imageLoadRequest = this.owner;
        // The ImageView is held weakly. If it has been collected, the result has nowhere to go, so
        // decoding is skipped.
        if (imageLoadRequest.imageViewRef.get() == null) {
            return null;
        }
        ContentResolver contentResolver = imageLoadRequest.resolver;
        Uri uri = imageLoadRequest.uri;
        int i2 = imageLoadRequest.width;
        int i3 = imageLoadRequest.height;
        imageLoadRequest.getClass();
        AssetFileDescriptor openAssetFileDescriptor = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            openAssetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
            // A null descriptor throws here and lands in the catch block, which turns it into a
            // null result.
            Intrinsics.checkNotNull(openAssetFileDescriptor);
            BitmapFactory.decodeFileDescriptor(openAssetFileDescriptor.getFileDescriptor(), null, options);
            // sample size: the larger of the width and height ratios
            int i4 = options.outWidth;
            // Uses integer division. For example, a 4000x3000 image with a 1000x1000 target gives
            // ratios 4 and 3, so the sample size is 4. A target larger than the image gives 0,
            // which BitmapFactory treats as 1. A width or height of 0 throws ArithmeticException,
            // which the catch below turns into null.
            int i5 = i4 / i2;
            int i6 = options.outHeight;
            int i7 = i6 / i3;
            if (i4 / i2 < i6 / i3) {
                i5 = i7;
            }
            options.inSampleSize = i5;
            options.inJustDecodeBounds = false;
            // This second decode reads from the same descriptor. The descriptor is closed only
            // after this pass and before the orientation query.
            createBitmap = BitmapFactory.decodeFileDescriptor(openAssetFileDescriptor.getFileDescriptor(), null, options);
            openAssetFileDescriptor.close();
            Cursor query = MediaStore.Images.Media.query(imageLoadRequest.resolver, uri, new String[]{"orientation"}, null, null);
            if (query != null) {
                // A missing cursor or an empty cursor counts as orientation 0, and no rotation is
                // applied.
                i = query.moveToFirst() ? query.getInt(0) : 0;
                query.close();
            } else {
                i = 0;
            }
            MyLog.d("getOrientationBySimpleQuery: " + i);
            if (i != 0) {
                MyLog.d(" rotate");
                Matrix matrix = new Matrix();
                matrix.postRotate((float) i);
                // Rotates by the stored number of degrees with filtering enabled. For 90 or 270,
                // the width and height of the result swap.
                createBitmap = Bitmap.createBitmap(createBitmap, 0, 0, createBitmap.getWidth(), createBitmap.getHeight(), matrix, true);
            }
        } catch (Throwable th) {
            MyLog.e(th);
            if (openAssetFileDescriptor != null) {
                try {
                    openAssetFileDescriptor.close();
                } catch (Exception ignored) {
                }
            }
            createBitmap = null;
        }
        // Only a successful decode is timed and returned. The null path skips the timing log.
        if (createBitmap == null) {
            return null;
        }
        MyLog.ddWithElapsedTime("image loaded [" + imageLoadRequest.uri + "], [{elapsed}ms]", currentTimeMillis);
        return createBitmap;
    }
}
