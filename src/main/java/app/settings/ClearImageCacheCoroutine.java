/*
 * Empties the app's internal image cache directory and turns the number of deleted files into a
 * Japanese status message for the user.
 */
package app.settings;

import app.loader.AndroidHelper;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import jp.quasatro.util.StorageUtil;

public final class ClearImageCacheCoroutine {

    public final FragmentActivity holder;

    public ClearImageCacheCoroutine(FragmentActivity holder) {
        this.holder = holder;
    }

    public final String execute() {
        FragmentActivity activity = holder;
        File cacheDir = StorageUtil.INSTANCE.getInternalStorageAppImageCacheDirectoryAsFile(activity);
        final int deleteIconFiles = AndroidHelper.deleteFiles(cacheDir, false);
        // A result of -1 from deleteFiles gives null, and 0 gives the no-files message. Any other
        // count n gives "n 個のファイルを削除しました", so 3 gives "3 個のファイルを削除しました".
        if (deleteIconFiles == -1) {
            return null;
        }
        if (deleteIconFiles == 0) {
            return "ファイルがありませんでした";
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(deleteIconFiles);
        builder.append(" 個のファイルを削除しました");
        return builder.toString();
    }
}
