package app.settings;

import app.loader.AndroidHelper;
import app.viewer.FileDumper;

import java.io.File;

import jp.quasatro.util.StorageUtil;

/**
 * Deletes the files in the app's internal image cache directory and returns a message for the
 * user, or null.
 */
public final class ClearImageCacheCoroutine extends j3.i_2 implements q3.p_2 {

    public final FileDumper holder;

    public ClearImageCacheCoroutine(FileDumper holder, h3.e_2 continuation) {
        super(2, continuation);
        this.holder = holder;
    }

    @Override
    public final h3.e_2 create(Object obj, h3.e_2 continuation) {
        return new ClearImageCacheCoroutine(holder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ClearImageCacheCoroutine) create((A3.y_2) obj, (h3.e_2) obj2))
                .invokeSuspend(e3.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y.p_2 activity = holder.activity;
        File cacheDir = StorageUtil.INSTANCE.getInternalStorageAppImageCacheDirectoryAsFile(activity);
        // A result of -1 returns null with no message. 0 and positive counts each return text.
        final int deleteIconFiles = AndroidHelper.deleteFiles(cacheDir, false);
        if (deleteIconFiles == -1) {
            return null;
        }
        if (deleteIconFiles == 0) {
            return "ファイルがありませんでした";
        }
        // For example, a count of 12 gives "12 個のファイルを削除しました".
        final StringBuilder builder = new StringBuilder();
        builder.append(deleteIconFiles);
        builder.append(" 個のファイルを削除しました");
        return builder.toString();
    }
}
