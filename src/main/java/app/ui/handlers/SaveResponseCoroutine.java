package app.ui.handlers;

import jp.quasatro.util.IOUtil;

import tkmv.ui.DetailActivity;

/**
 * Writes the activity's responseText to fileName in the app files directory (DetailActivity runs
 * it on the IO dispatcher). The log marks it as kept for rotation.
 */
public final class SaveResponseCoroutine {
    public final DetailActivity activity;
    public final String fileName;

    public SaveResponseCoroutine(DetailActivity detailActivity, String str) {
        this.activity = detailActivity;
        this.fileName = str;
    }

    public final void run() {
        IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory(this.activity, this.fileName, this.activity.responseText);
        this.activity.getLogger().dd("response file saved for rotation");
    }
}
