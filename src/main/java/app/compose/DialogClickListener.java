/*
 * Acts as the click listener for two unrelated dialogs. The kind is fixed by whichever constructor
 * built the object, and the three Object fields are reinterpreted per kind. Kind 0 is the confirm
 * button for deleting a diary file: it deletes files[index], dismisses the file list dialog and
 * reopens the picker if other files were listed. Kind 1 maps a list position to a ToolbarAction
 * and saves its id in the default SharedPreferences under the given key. It then rebinds the
 * toolbar buttons.
 */
package app.compose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.File;

import jp.quasatro.util.MyContext;

import tkmv.compose.ComposeActivityForDiary;

import app.activity.ToolbarAction;
import app.toppage.ToolbarActionHandler;
import app.toppage.ToolbarButtonBinder;
import androidx.preference.PreferenceManager;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Kind 0 is the diary-file delete path and kind 1 is the toolbar-action path. onClick treats
     * every kind other than 0 as the toolbar path.
     */
    public final int kind;
    /**
     * Holds the file array position for kind 0 or the action list position for kind 1. The which
     * argument that onClick receives is ignored, and the choice always comes from this field.
     */
    public final int index;
    public final Object target;
    public final Object secondary;
    public final Object extra;

    public DialogClickListener(File[] fileArr, int i, AlertDialog alertDialog, ComposeActivityForDiary composeActivityForDiary) {
        this.kind = 0;
        this.target = fileArr;
        this.index = i;
        this.secondary = alertDialog;
        this.extra = composeActivityForDiary;
    }

    public DialogClickListener(int i, ToolbarButtonBinder toolbarButtonBinder, ToolbarActionHandler toolbarActionHandler, String str) {
        this.kind = 1;
        this.index = i;
        this.target = toolbarButtonBinder;
        this.secondary = toolbarActionHandler;
        this.extra = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Dialog alertDialog;
        int i2 = this.kind;
        int i3 = this.index;
        Object obj = this.extra;
        Object obj2 = this.secondary;
        Object obj3 = this.target;
        switch (i2) {
            case 0:
                // delete the chosen diary file
                File[] fileArr = (File[]) obj3;
                alertDialog = (AlertDialog) obj2;
                ComposeActivityForDiary composeActivityForDiary = (ComposeActivityForDiary) obj;
                Intrinsics.checkNotNullParameter(composeActivityForDiary, "this$0");
                // The boolean returned by delete is not checked. The dialog is dismissed either
                // way.
                fileArr[i3].delete();
                alertDialog.dismiss();
                // The length is that of the array captured before the delete. With two or more
                // entries, at least one other file was listed, so the picker is shown again. With
                // a single file, the flow ends here.
                if (fileArr.length >= 2) {
                    composeActivityForDiary.showDiaryFilePicker();
                    return;
                }
                return;
            default:
                // store the chosen toolbar action under the preference key
                ToolbarButtonBinder toolbarButtonBinder = (ToolbarButtonBinder) obj3;
                ToolbarActionHandler toolbarActionHandler = (ToolbarActionHandler) obj2;
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(toolbarButtonBinder, "this$0");
                Intrinsics.checkNotNullParameter(toolbarActionHandler, "$toolbarButtonClickListener");
                Intrinsics.checkNotNullParameter(str, "$preferenceKey");
                // This default covers position 0 and any position outside 1 to 6. For example,
                // position 7 also saves SCROLL_TO_TOP.
                ToolbarAction toolbarAction = ToolbarAction.SCROLL_TO_TOP;
                switch (i3) {
                    case 1:
                        toolbarAction = ToolbarAction.SCROLL_TO_BOTTOM;
                        break;
                    case 2:
                        toolbarAction = ToolbarAction.CREATE_CONTENT;
                        break;
                    case 3:
                        toolbarAction = ToolbarAction.RELOAD;
                        break;
                    case 4:
                        toolbarAction = ToolbarAction.SHARE_BY_BROWSER;
                        break;
                    case 5:
                        toolbarAction = ToolbarAction.EXIT;
                        break;
                    case 6:
                        toolbarAction = ToolbarAction.TOP_OR_PAGES;
                        break;
                }
                Context context = MyContext.INSTANCE.getContext();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getDefaultSharedPreferences(...)");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stores the action's id field, not its ordinal. apply writes to disk
                // asynchronously, but the in-memory preferences already hold the new value when
                // the next line runs.
                editor.putInt(str, toolbarAction.id);
                editor.apply();
                // Rebinds the toolbar with the same handler once the new value has been stored.
                toolbarButtonBinder.bindToolbarButtons(toolbarActionHandler);
                return;
        }
    }
}
