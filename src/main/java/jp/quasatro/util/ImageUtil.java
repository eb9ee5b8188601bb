/*
 * Loads images from content Uris or file paths as downscaled Bitmaps, rotates them by the degrees
 * ImageOrientationResolver reports, and writes Bitmaps as PNG files into the app image cache
 * directory supplied by StorageUtil. Loading takes two passes: a bounds-only decode reads the
 * original size, then a second decode uses an integer inSampleSize so the full-size pixels are not
 * allocated. A sampled bitmap can then be scaled exactly, either by resizeImage, which fits the
 * whole image inside the target box, or by resizeImage_SizePrior, which fills the box and crops
 * the centre. Failures are logged through MyLog and mostly reported as null returns, while
 * out-of-memory during sampling or cropping surfaces as TkUtilException.
 */
package jp.quasatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utilities to load local image file.
 */
public final class ImageUtil {

	/**
	 * Shared instance for the non-static methods; the static helpers are called on the class
	 * directly.
	 */
	public static final ImageUtil INSTANCE = new ImageUtil();
	private ImageUtil() {
	}

	
    /**
     * Writes to the given absolute path, truncating any existing file, and returns that path on
     * success or null on any exception; the finally block closes the stream when compress or flush
     * fails midway.
     */
    private static String _dumpImage(String fullpath, Bitmap srcImg) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fullpath);
            // PNG is lossless, so the quality argument of 100 does not change the written pixels.
            srcImg.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            return fullpath;

        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                MyLog.e(e2.getMessage(), e2);
            }
        }

        return null;
    }

    /**
     * イメージのサイズ情報を取得する。ビットマップとしてはロードしない。
     */
    private static BitmapFactory.Options getImageInfo(Uri source, Context context) {
        // 画像の大きさだけを取得する
        BitmapFactory.Options options = null;
        // Returns null for a null source, for a Uri that cannot be opened, or when closing the
        // stream fails; otherwise outWidth and outHeight hold the stored image size.
        if (source != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(source);

                options = new BitmapFactory.Options();
                // In bounds-only mode decodeStream returns no Bitmap and allocates no pixels; it
                // only fills the out fields of options.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);

            } catch (FileNotFoundException e) {
				MyLog.e(e.getMessage(), e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e2) {
					MyLog.e(e2.getMessage(), e2);
					// クローズに失敗した場合は null を返す
					options = null;
				}
			}
		}

        return options;
	}

	private Bitmap getRotatedBitmapByOrientation(Bitmap srcImg, Context context, Uri source, String filePathOpt) {
        // 必要に応じて回転する
        ImageOrientationResolver iooResolver = new ImageOrientationResolver();
        // Zero means no rotation is needed; any other value builds a new Bitmap, so 90 degrees
        // turns a 4000x3000 image into 3000x4000, and the input bitmap is not recycled here.
        int iOrientationInDegree = iooResolver.getOrientation(source, context, filePathOpt);

        // 回転する
        if (iOrientationInDegree != 0) {
            String debugInfo = " rotate start: orientation[" + iOrientationInDegree + "]";
            MyLog.dd(debugInfo);
            long tick_rotate_start = System.currentTimeMillis();

            Matrix matrix = new Matrix();
            matrix.postRotate(iOrientationInDegree);

            // The final true enables filtering while the rotation matrix is applied.
            srcImg = Bitmap.createBitmap(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), matrix, true);

            long tick_rotate_end = System.currentTimeMillis();
            MyLog.dd(" rotate end, elapsed[" + (tick_rotate_end - tick_rotate_start) + "]");
        }

        MyLog.dd("loaded");

        return srcImg;
    }

    /**
     * ローカルファイルから指定サイズ以上のビットマップを読み込む
     *
     * @throws TkUtilException OutOfMemoryError 発生時にスローされる
     */
    private static Bitmap loadImageWithSample(String fileName, int newW, int newH) throws TkUtilException {
        // One Options object serves both passes, a bounds read and then a sampled decode; newW and
        // newH must be nonzero, or the integer division throws ArithmeticException.
        Bitmap ret;

        try {
            // 画像の大きさだけを取得する
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);

            // ロードのスケールを計算する
            int sx = options.outWidth / newW;
            int sy = options.outHeight / newH;
            // Takes the larger integer ratio: 4000x3000 with a 1000x1000 target gives sx 4 and sy
            // 3, so inSampleSize 4 and a 1000x750 decode. A value of 0 or 1 means no subsampling,
            // and BitmapFactory rounds other values down to a power of two, so 3 acts as 2.
            options.inSampleSize = (sx < sy) ? sy : sx;

            // ロード
            options.inJustDecodeBounds = false;
            ret = BitmapFactory.decodeFile(fileName, options);

        } catch (OutOfMemoryError e) {
            MyLog.e(e);
            // Only OutOfMemoryError is converted; a file that cannot be decoded makes decodeFile
            // return null, which is passed on unchanged.
            throw new TkUtilException(e);
        }

        return ret;
    }

	// ---------------------------------------------------------------------------------------

	/**
	 * キャッシュディレクトリに画像をダンプする
	 *
	 * @return 保存したファイルのフルパス(ストレージが利用可能でない場合は null)
	 */
	public String dumpImageToInternalStorageImageCache(final String filename, final Bitmap srcImg, Context context) {
        try {
            // The filename is appended after a "/", so it must be a bare name. Null is returned
            // when the directory is unavailable, and any exception from resolving it or writing is
            // logged and also becomes null.
            File extAppImageCacheDir = StorageUtil.INSTANCE.getInternalStorageAppImageCacheDirectoryAsFile(context);
            if (extAppImageCacheDir == null) {
				MyLog.w( "dump error: media not mounted. [" + filename + "]");
				return null;
			}

			return _dumpImage(extAppImageCacheDir.getAbsolutePath() + "/" + filename, srcImg);

		} catch (Exception e) {
			MyLog.e(e.getMessage(), e);
		}

		return null;
	}

	/**
	 * キャッシュディレクトリにあるローカルイメージファイルのフルパスを返す
	 */
	public String getLocalImageCacheFilePath(Context context, final String filename, final String localFilename) {
        // The path is built from localFilename without checking that the file exists; null means
        // the cache directory is unavailable.
        File extAppImageCacheDir = StorageUtil.INSTANCE.getInternalStorageAppImageCacheDirectoryAsFile(context);
        if (extAppImageCacheDir == null) {
			return null;
		}

        return extAppImageCacheDir.getAbsolutePath() + "/" + localFilename;
	}

	/**
	 * イメージをリサイズして読み込む
	 *
	 * @param uri      イメージファイルのUri
	 * @param filePath 方向取得用にローカルイメージファイルフルパス
	 * @return リサイズしたビットマップ
	 */
	public Bitmap loadAndResizeImage(Uri uri, int reqW, int reqH, final Context context,
									 long tick_start, String filePath) {

		// Reads the bounds, picks a sample size from reqW and reqH, decodes the Uri with it, then
		// applies orientation rotation; each failure along the way returns null instead of
		// throwing.
		MyLog.d("loadAndResizeImage start [" + reqW + "," + reqH + "]");

		// イメージサイズ(回転前)
		BitmapFactory.Options options;
		MyLog.d(" get image info");
		options = getImageInfo(uri, context);
		if (options == null) {
			MyLog.e("image info error");
			return null;
		}

		int imgW = options.outWidth;
		int imgH = options.outHeight;
		MyLog.d(" original size : " + imgW + "x" + imgH);

		MyLog.d(" resample");

        options = new BitmapFactory.Options();
        // A request below 1 in either dimension skips subsampling and decodes at full size.
        if (reqW >= 1 && reqH >= 1) {
            // reqW, reqH それぞれの比率を計算し
            int wRatio = (imgW / reqW) + 1;
            int hRatio = (imgH / reqH) + 1;

            int sampleSize = (wRatio < hRatio) ? hRatio : wRatio;

            // 必要に応じて inSampleSize を設定する
            if (sampleSize >= 2) {
                options.inSampleSize = sampleSize;
                MyLog.dd("sampleSize[" + options.inSampleSize
                        + "] [" + imgW + "x" + imgH + "]");
            }
        }

        Bitmap bitmap = null;
        InputStream is = null;
        try {
			// ロード
			is = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is, null, options);

			if (bitmap == null) {
				MyLog.e("decode error");
				return null;
			}

        } catch (FileNotFoundException e) {
            MyLog.e(e);

            return null;

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // This return inside finally overrides the outcome, so a failed close discards a
                // bitmap that was already decoded.
                MyLog.e(e);
                // クローズに失敗した場合は null を返す
                return null;
            }
        }

        // 必要に応じて回転する
        return getRotatedBitmapByOrientation(bitmap, context, uri, filePath);
    }

	/**
	 * リサイズ済みのイメージをロードする
	 *
	 * @throws TkUtilException メモリ不足時にスローされる
	 */
	public Bitmap loadResizedImage(String fileName, int newW, int newH) throws TkUtilException {

		// Sampling first keeps the exact scaling in resizeImage working on a smaller bitmap; the
		// sampled intermediate is not recycled, and resizeImage can still return null on
		// out-of-memory.
		Bitmap srcImg = loadImageWithSample(fileName, newW, newH);
		if (srcImg == null) {
			return null;
		}

		return resizeImage(srcImg, newW, newH);
	}

	/**
	 * リサイズ済みのイメージをロードする。
	 * 上下左右を削ってでも指定サイズぴったりにリサイズする。
	 *
	 * @throws TkUtilException メモリ不足時にスローされる
	 */
	public Bitmap loadResizedImage_SizePrior(String fileName, int newW, int newH) throws TkUtilException {

        if (fileName == null) {
            return null;
        }

		// A null result from sampling needs no check here because resizeImage_SizePrior returns
		// null for a null bitmap.
		Bitmap bitmap = loadImageWithSample(fileName, newW, newH);

		// リサイズ、上下左右カット込み
		bitmap = resizeImage_SizePrior(bitmap, newW, newH);

		return bitmap;
	}

    /**
     * イメージを指定サイズにリサイズする
     *
     * @param srcImg The bitmap to resize
     * @param newW   The new width
     * @param newH   The new height
     * @return The resized bitmap without recycling the specified srcImg.
     */
    public static Bitmap resizeImage(Bitmap srcImg, int newW, int newH) {

        // リサイズ
        int w = srcImg.getWidth(); // 得た画像の幅
        // srcImg must not be null; its size is read before any check.
        int h = srcImg.getHeight(); // 得た画像の高さ
        float sx = ((float) newW / (float) w); // 幅の変更比
        float sy = ((float) newH / (float) h); // 高さの変更比
        // The smaller ratio fits the whole image inside the box with its aspect kept: 1000x750
        // into 500x500 gives sx 0.5 and sy 0.667, so ratio 0.5 and an output of 500x375.
        float ratio = (sx > sy) ? sy : sx;

        Matrix matrix = new Matrix(); // 変換行列

        matrix.postScale(ratio, ratio); // リサイズ比をセット

        // OutOfMemoryError 対策
        Bitmap newimg = null;
        try {
            // Out-of-memory here is logged and turned into a null return, whereas
            // resizeImage_SizePrior throws.
            newimg = Bitmap.createBitmap(srcImg, 0, 0, w, h, matrix, true);
        } catch (OutOfMemoryError e) {
            // 無視しておく
            MyLog.e(e);
        }

        return newimg;
    }

    /**
     * イメージを指定サイズにリサイズする。サイズぴったりに合わせる。 OutOfMemory の可能性あり。
     *
     * @return The resized bitmap. If srcImg is same as a result, return srcImg without recycling.
     * @throws TkUtilException ビットマップ生成時に OutOfMemoryError を捕捉したらスローされる
     */
    public static Bitmap resizeImage_SizePrior(Bitmap srcImg, int newX, int newY) throws TkUtilException {

        // リサイズ
        if (srcImg == null) {
            return null;
        }

        final int srcW = srcImg.getWidth(); // 得た画像の幅
        final int srcH = srcImg.getHeight(); // 得た画像の高さ

        if (srcW == newX && srcH == newY) {
            // On an exact size match the caller gets the same object back, so recycling the source
            // also recycles the result.
            return srcImg;
        }

        float sx = ((float) newX / (float) srcW); // 幅の変更比
        float sy = ((float) newY / (float) srcH); // 高さの変更比

        //			方針
        //			「指定サイズ枠」の中に収まるように「短い方」(狭い方）に合わせて「拡大縮小」する
        //			つまり、スケールが大きい方(sx/sy)の比率を全体の拡大縮小比率「コンテンツ倍率」とする
        //			次に、
        //			拡大縮小後の合計サイズと指定サイズとを考慮し、長い方について左右（上下）に均等にカットする

        // 「コンテンツ倍率」
        float ratio = (sx < sy) ? sy : sx;

        Matrix matrix = new Matrix();

        // スケール変更
        matrix.postScale(ratio, ratio); // リサイズ比をセット

        // カット
        // 元画像から切り出す範囲のサイズを算出する
        int marginW = (int) (newX / ratio);
        // Dividing the target by the ratio gives the source region that maps onto the target once
        // scaled.
        int marginH = (int) (newY / ratio);

        // Worked case: src 1000x800 into 500x500 gives sx 0.5, sy 0.625 and ratio 0.625. marginW
        // and marginH are both 800, so srcBasifX is 100 and srcBasifY is 0, and the centred
        // 800x800 crop scaled by 0.625 yields 500x500.
        final int srcBasifX = (srcW - marginW) / 2;
        final int srcBasifY = (srcH - marginH) / 2;

        // OutOfMemoryError 対策
        Bitmap newimg = null;
        // If either crop size truncates to 0, no bitmap is created and null is returned.
        if (marginW != 0 && marginH != 0) {
            // marginW または marginH が 0 の場合は createBitmap で
            //      java.lang.IllegalArgumentException: width and height must be > 0
            // が発生する

            try {
                // スケール変更 + 切り出し
                newimg = Bitmap.createBitmap(srcImg, srcBasifX, srcBasifY, marginW, marginH, matrix, true);
            } catch (OutOfMemoryError e) {
                MyLog.e(e);
                // Out-of-memory propagates as TkUtilException so the caller can tell it apart from
                // a null result.
                throw new TkUtilException(e);
            }
        }

        return newimg;
    }
}
