/*
 * Deferred maintenance action for the settings menu, run as a Kotlin no-argument function. The
 * index chosen at construction selects one of three tasks: clearing saved login cookies, listing
 * the app's internal files with icon and size, or asking another app to open the files directory.
 * invoke makes the same runAction call for each index and returns Unit.
 */
package app.detail;

import tkmv.R;

import kotlin.text.StringsKt;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import app.dialog.AlertBuilder;
import app.viewer.MainActivityBase;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StorageUtil;
import jp.quasatro.util.WebViewCookieUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.Arrays;

public final class SettingsAction extends Lambda implements Function0 {
    public SettingsAction(AdDialogHelper settingsMenu, int i) {
        super(0);
        this.index = i;
        this.owner = settingsMenu;
    }

    public final void runAction() {
        switch (this.index) {
            case 0:
                {
                    // forget the saved login cookies
                    AdDialogHelper settingsMenu = this.owner;
                    // Mode 0 is MODE_PRIVATE. The stored cookie key is removed with apply, which
                    // writes in the background, then the WebView's own cookies are cleared, so
                    // neither store keeps the login.
                    SharedPreferences sharedPreferences = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
                    SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                    editorEdit.remove("mixi_cookies");
                    editorEdit.apply();
                    WebViewCookieUtil.INSTANCE.clearCookie(settingsMenu.activity);
                    return;
                }
            case 1:
                {
                    // list the app's internal files with their sizes
                    AdDialogHelper settingsMenu2 = this.owner;
                    MainActivityBase activity = settingsMenu2.activity;
                    AlertBuilder alertBuilder = new AlertBuilder(activity);
                    // The trailing slash is kept so the replace below leaves bare file names, e.g.
                    // …/files/a.png becomes a.png.
                    String str = activity.getFilesDir().getAbsolutePath() + "/";
                    File[] fileArrListFiles = new File(str).listFiles();
                    // Sorted with FileNameComparator; since every entry shares one directory, this
                    // orders by name, case-sensitively.
                    Arrays.sort(fileArrListFiles, new FileNameComparator());
                    MyLog.i("internal files: " + fileArrListFiles.length);
                    if (fileArrListFiles.length != 0) {
                        // The header row with the count is added only when the folder has files;
                        // an empty folder still gets the titled dialog with just an OK button.
                        AlertBuilder.addItem$default(alertBuilder, "---- " + fileArrListFiles.length + "files", 0, null, 6);
                        for (File file : fileArrListFiles) {
                            // Each file has its own try block, so a failing entry is logged and
                            // skipped while the rest are still listed.
                            try {
                                String absolutePath = file.getAbsolutePath();
                                String string = absolutePath.replace(str, "");
                                int i9;
                                // The icon depends on the endsWith checks against .png and .jpg,
                                // then .html, with a third icon for anything else.
                                if (!StringsKt.endsWith(string, ".png", false) && !StringsKt.endsWith(string, ".jpg", false)) {
                                    i9 = StringsKt.endsWith(string, ".html", false) ? R.drawable.ic_file_html : R.drawable.ic_cancel;
                                } else {
                                    i9 = R.drawable.ic_file_image;
                                }
                                String str2;
                                // Sizes from 1024 bytes up show whole kilobytes by integer
                                // division, e.g. 1500 bytes shows 1KB and 2048 shows 2KB; smaller
                                // files show bytes, e.g. 500B.
                                if (file.length() >= 1024L) {
                                    str2 = " : " + (file.length() / 1024) + "KB";
                                } else {
                                    str2 = " : " + file.length() + "B";
                                }
                                AlertBuilder.addItem$default(alertBuilder, string + str2, i9, null, 4);
                            } catch (Exception e) {
                                MyLog.e(e);
                            }
                        }
                    }
                    AlertDialog.Builder builder = alertBuilder.builder;
                    builder.setTitle("内部ファイル一覧");
                    builder.setPositiveButton("OK", null);
                    alertBuilder.show();
                    return;
                }
            default:
                {
                    // open the files directory in an external app
                    AdDialogHelper settingsMenu3 = this.owner;
                    StorageUtil storageUtil = StorageUtil.INSTANCE;
                    Context context2 = settingsMenu3.activity;
                    File internalStorageAppFilesDirectoryAsFile = storageUtil.getInternalStorageAppFilesDirectoryAsFile(context2);
                    // When the directory lookup returns null, nothing happens.
                    if (internalStorageAppFilesDirectoryAsFile != null) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setDataAndType(Uri.parse(internalStorageAppFilesDirectoryAsFile.getAbsolutePath()), "resource/folder");
                        // A handler is looked up first, so a device with no app for this folder
                        // type gets a short no apps toast instead of a failed launch.
                        if (intent.resolveActivityInfo(context2.getPackageManager(), 0) != null) {
                            context2.startActivity(intent);
                        } else {
                            Toast.makeText(context2, "no apps", 0).show();
                        }
                    }
                    return;
                }
        }
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Every case runs runAction, which does its own switch on index.
        switch (this.index) {
            case 0:
                runAction();
                return unit;
            case 1:
                runAction();
                return unit;
            default:
                runAction();
                return unit;
        }
    }

    public final int index;
    public final AdDialogHelper owner;
}
