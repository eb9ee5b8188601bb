/*
 * Waits until the diary file list dialog is shown, then attaches a long-click listener to its list
 * view, passing on the dialog, the activity and the file array.
 */
package app.compose;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;

import tkmv.compose.ComposeActivityForDiary;

import kotlin.jvm.internal.Intrinsics;

public final class FileListShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final ComposeActivityForDiary diary;
    public final File[] files;

    public FileListShowListener(AlertDialog dialog, ComposeActivityForDiary diary, File[] files) {
        this.dialog = dialog;
        this.diary = diary;
        this.files = files;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ComposeActivityForDiary composeActivityForDiary = this.diary;
        Intrinsics.checkNotNullParameter(composeActivityForDiary, "this$0");
        AlertDialog alertDialog = this.dialog;
        // getListView is read inside onShow because the dialog's list view is built only when the
        // dialog is shown. Reading it right after create could give null.
        alertDialog.getListView().setOnItemLongClickListener(new FileLongClickListener(alertDialog, composeActivityForDiary, this.files));
    }
}
