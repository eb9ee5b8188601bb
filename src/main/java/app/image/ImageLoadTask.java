/*
 * Loads one thumbnail bitmap for an ImageLoadRequest. It skips URLs that RecentLoadTracker marked
 * in the last 2 seconds and resolves the actual image URL. It then reads an unexpired file from
 * the local image cache, loads a local photo directly, or downloads the image. A downloaded image
 * is resized to thumbSize and stored in BitmapCache and internal storage. Every path that yields
 * no bitmap, including a caught error, ends by returning null.
 */
package app.image;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import android.graphics.Bitmap;

import androidx.lifecycle.LifecycleCoroutineScope;


import app.ui.handlers.DelayedCheckCoroutine;
import app.ui.handlers.ImageViewerHolder;

import java.io.File;

import jp.quasatro.util.ImageUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import app.keymap.AppSetupUtils;

import tkmv.model.ElementKind;
import tkmv.model.ListItem;


import app.activity.AppSettings;
import app.activity.BitmapCache;

import tkmv.ui.ImageViewerActivity;

import app.viewer.util.ViewerUtils;

// 外部キャッシュにアクセスする処理を非同期化
// The load half of an image request: ImageLoadRequest.loadImageBitmap runs it on the IO dispatcher
// (ListImageLoadTask), and ListImageLoadTask applies the result.
public final class ImageLoadTask {
    /**
     * The task reads its inputs from this request and writes loadStartTime back into it.
     */
    public final ImageLoadRequest request;

    public ImageLoadTask(ImageLoadRequest request) {
        this.request = request;
    }

    /**
     * Performs file and network I/O on the calling thread.
     */
    public final Bitmap load() {
        Bitmap bitmap;

        ImageLoadRequest r = request;

        String mImageUrl = r.imageUrl;
        MyLog.d("image load task start [" + mImageUrl + "]");
        // Recorded before any work, so both the cache-read log and the download log measure
        // elapsed time from here.
        r.loadStartTime = System.currentTimeMillis();

        // This method only reads the tracker and never marks a URL, so any suppression here comes
        // from marks made elsewhere, such as ImageLoadCacheListener.
        if (RecentLoadTracker.INSTANCE.isRecentlyLoaded(mImageUrl)) {
            // 処理中または直近に処理したので抑制する
            MyLog.d("ImageLoadTaskForListView: recent loaded[" + mImageUrl + "]");
        } else {
            String realImageUrl = ViewerUtils.resolveActualImageUrl(mImageUrl);

            if (realImageUrl == null) {
                // エラー
                MyLog.e("実画像URL不明[" + mImageUrl + "]");
            } else {
                // The hash of the resolved URL names the cache file, and its first character sets
                // the expiry offset. That character must be a hex digit, or parseInt below throws.
                String imageHash = StringUtil.INSTANCE.md5(realImageUrl);

                // まずはキャッシュファイルのチェック
                AppCompatActivity baseActivity = r.activity;
                String fileName = "icon_" + imageHash;
                String path = ImageUtil.INSTANCE.getLocalImageCacheFilePath(baseActivity, realImageUrl, fileName);
                if (path == null) {
                    MyLog.ee("path is null");
                } else {
                    long currentTimeMillis = System.currentTimeMillis();

                    File oldFile = new File(path);

                    // ハッシュの先頭桁でキャッシュ期限をばらつかせる
                    long cacheLongestMills = 86400000L * AppSettings.imageCacheDurationDay;
                    // The first hex digit d (0 to 15) gives d*5400-43200. For example, 0 gives
                    // -43200 and f gives 37800. The result is in seconds and is converted to milliseconds.
                    long fluctuation = (Integer.parseInt(imageHash.substring(0, 1), 16) * 86400 / 16 - 86400 / 2) * 1000L;
                    // With imageCacheDurationDay 1 and a hash starting with a (10), the limit is
                    // 86,400,000 + 10,800,000 = 97,200,000 ms, which is 27 hours. A hash starting
                    // with 0 gives 12 hours.
                    cacheLongestMills += fluctuation;

                    // A file is fresh while the current time is before its last-modified time plus
                    // the limit. A missing or stale file leads to a new download.
                    if (oldFile.exists() && (currentTimeMillis < oldFile.lastModified() + cacheLongestMills)) {
                        MyLog.dd(" use local file: [" + currentTimeMillis + "][" + oldFile.lastModified() + "][" + path + "]");
                        // On a cache hit, neither BitmapCache nor the cache file is updated.
                        return AppSetupUtils.loadBitmapFile(mImageUrl, path, r.loadStartTime);
                    } else {
                        // キャッシュファイルが期限切れ or 無いので再ダウンロードする
                        MyLog.dd(" download: [" + realImageUrl + "][" + path + "]");

                        // ローカル写真リストの場合は直接ファイルをロードして返す
                        ListItem rl = r.listRef.get();
                        // For a local photo list, the resolved URL is a file path, so it is loaded
                        // directly and nothing is downloaded or cached.
                        if (rl != null &&
                                rl.type == ElementKind.LOCAL_PHOTO_LIST) {
                            // キャッシュファイルはそのまま実ファイルなのでそのまま返す
                            return AppSetupUtils.loadBitmapFile(realImageUrl, realImageUrl, r.loadStartTime);
                        }

                        // ダウンロードする
                        MyLog.d(" image load task; download start : " + realImageUrl);
                        {
                            // ビューア画面側のコルーチンを起動する
                            ImageViewerHolder image_viewer_holder = r.viewerHolder;
                            // The viewer coroutine is only launched, not awaited, so the download
                            // continues at once on this thread.
                            if (image_viewer_holder != null) {
                                ImageViewerActivity imageViewerActivity = image_viewer_holder.activity;
                                LifecycleCoroutineScope s = LifecycleOwnerKt.getLifecycleScope(imageViewerActivity);
                                DelayedCheckCoroutine check = new DelayedCheckCoroutine(imageViewerActivity);
                                BuildersKt.launch(s, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> check.run(cont));
                            }
                        }
                        try {
                            // A null result skips both caches and falls through to return null.
                            bitmap = ViewerUtils.downloadBitmap(realImageUrl);

                            if (bitmap != null) {
                                // アプリ内キャッシュに保存
                                int i = r.thumbSize;
                                if (i > 0) {
                                    // Resized only when thumbSize is positive, with thumbSize used
                                    // for both bounds. Both caches store the resized bitmap.
                                    bitmap = ImageUtil.INSTANCE.resizeImage_SizePrior(bitmap, i, i);
                                }
                                // Keyed by the original request URL. The file name below uses the
                                // hash of the resolved URL, the same name checked above.
                                BitmapCache.put(mImageUrl, bitmap);

                                // 内部ストレージのキャッシュにも保存
                                String name = "icon_" + StringUtil.INSTANCE.md5(realImageUrl);
                                ImageUtil.INSTANCE.dumpImageToInternalStorageImageCache(name, bitmap, baseActivity);
                                MyLog.dWithElapsedTime(" image load task; download done [{elapsed}ms]", r.loadStartTime);

                                return bitmap;
                            }
                        } catch (Throwable error) {
                            // Any Throwable, including one from resizing or saving, is logged, and
                            // the method then returns null.
                            MyLog.e(error);
                        }
                    }
                }
            }
        }
        return null;
    }
}
