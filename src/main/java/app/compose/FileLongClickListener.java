/*
 * Asks for confirmation before deleting a diary file that was long-pressed in the file list
 * dialog. The positive button hands the pressed position to a kind-0 DialogClickListener.
 */
package app.compose;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import tkmv.compose.ComposeActivityForDiary;

import kotlin.jvm.internal.Intrinsics;

public final class FileLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ComposeActivityForDiary diary;
    public final File[] files;
    public final AlertDialog dialog;

    public FileLongClickListener(AlertDialog alertDialog, ComposeActivityForDiary composeActivityForDiary, File[] fileArr) {
        this.diary = composeActivityForDiary;
        this.files = fileArr;
        this.dialog = alertDialog;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        ComposeActivityForDiary composeActivityForDiary = this.diary;
        Intrinsics.checkNotNullParameter(composeActivityForDiary, "this$0");
        AlertDialog.Builder builder = new AlertDialog.Builder(composeActivityForDiary);
        builder.setMessage("このファイルを削除しますか？");
        // The long-pressed position i becomes the index into files. The list order must therefore
        // match the array order, or the wrong file is deleted.
        builder.setPositiveButton("削除する", new DialogClickListener(this.files, i, this.dialog, composeActivityForDiary));
        // Cancel has no listener. Only the confirmation closes, and the file list stays open.
        builder.setNegativeButton("キャンセル", null);
        builder.create().show();
        // Returning true consumes the long press, so no ordinary item click fires afterwards.
        return true;
    }
}
