/*
 * Saves the picked background image as a screen-sized JPEG in app-private storage and records it
 * as the current background. The old path is read and then cleared from AppSettings first. On
 * success the new path and alpha are stored and the old file is deleted. In every case the
 * settings are saved and the resulting path, possibly null, is returned.
 */
package app.settings;

import app.activity.AppSettings;
import app.design.BackgroundImageTask;
import app.viewer.util.ViewerUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkUtilException;

import tkmv.config.DesignConfig;

public final class SaveBackgroundCoroutine {

    public final BackgroundImageTask state;

    public SaveBackgroundCoroutine(BackgroundImageTask backgroundSave) {
        this.state = backgroundSave;
    }

    public final String execute() {
        final BackgroundImageTask backgroundSave = state;
        final long start = System.currentTimeMillis();
        final String str2 = AppSettings.bgImagePath;
        // Clearing the path first means that any failure, or a missing uri, leaves no background
        // path, and the method then returns null.
        AppSettings.bgImagePath = null;
        if (backgroundSave.uri != null) {
            // 保存ファイル名を決定
            final long millis = System.currentTimeMillis();
            // Names use whole seconds, so 5123 ms gives bg_fixed3_5.jpg, and two saves within the
            // same second share one name.
            final String sb = "bg_fixed3_" + (millis / 1000) + ".jpg";
            final DesignConfig config = backgroundSave.activity;
            final Uri uri = backgroundSave.uri;

            // ファイルに出力
            boolean isError = false;
            try {
                // TkUtilException の catch を有効にするためのもの
                if (false) {
                    throw (TkUtilException) null;
                }
                final long start2 = System.currentTimeMillis();
                MyLog.d("save start[" + uri + "]");
                // A null bitmap counts as a failure, and nothing is written.
                final Bitmap bitmap = ViewerUtils.Companion.loadScreenSizedBitmap(config, uri, start2);
                if (bitmap == null) {
                    isError = true;
                } else {
                    final long start3 = System.currentTimeMillis();
                    try {
                        final OutputStream out = config.openFileOutput(sb, Context.MODE_PRIVATE);
                        try {
                            // Saves at quality 90 of 100. close runs in finally, so the stream is
                            // released even when compress or flush throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        MyLog.dWithElapsedTime("[{elapsed}ms] jpeg saved", start3);
                    } catch (FileNotFoundException e) {
                        MyLog.e(e);
                        isError = true;
                    } catch (IOException e2) {
                        MyLog.e(e2);
                        isError = true;
                    }
                }
            } catch (TkUtilException e3) {
                MyLog.e(e3);
                isError = true;
            }

            if (!isError) {
                MyLog.dWithElapsedTime("setupDelayed: ---------- alpha saved [{elapsed}ms]", start);

                // 設定に保存
                AppSettings.bgImagePath = config.getFilesDir().getAbsolutePath() + "/" + sb;
                AppSettings.bgImageAlpha = backgroundSave.alpha;
                MyLog.d(" new alpha image[" + AppSettings.bgImagePath + "]");

                // 前回の画像を削除
                if (str2 != null && !str2.equals(AppSettings.bgImagePath)) {
                    final File file = new File(str2);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(" save[");
        String str3 = AppSettings.bgImagePath;
        if (str3 == null) {
            str3 = "null";
        }
        builder.append(str3);
        builder.append(']');
        MyLog.i(builder.toString());
        AppSettings.saveConfig();

        return AppSettings.bgImagePath;
    }
}
