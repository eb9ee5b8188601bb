/*
 * Handles the taps and document-picker results for the advanced settings screen, choosing what to
 * do by the action id fixed at construction. A preference click can clear cached data, start a
 * background file cleanup, or open the system picker to create an export zip or pick a file to
 * import. The fragment's launchers send the picker result back to onActivityResult. There, id 0
 * writes the shared-preference files into the chosen zip, and every other id checks the picked
 * file's name and asks for confirmation before handing it to SettingsImporter.
 */
package app.settings;

import app.activity.AppSettings;
import app.activity.ReadHistoryDbHelper;
import app.keymap.IconLoader;
import app.keymap.RegexFileFilter;
import com.socdm.adgeneration.SettingsImporter;
import icon.IconType;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.Preference;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.quasatro.util.MyLog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * One class serves both as click listener and as result callback, so each instance's actionId must
 * match the branch wanted in whichever callback it is registered for; the ids used in the two
 * switches differ.
 */
public final class SettingsActionHandler implements Preference.OnPreferenceClickListener, ActivityResultCallback<ActivityResult> {

    /**
     * Selects the branch in both callbacks: 2, 3 and 4 are click actions, 0 is the export result,
     * and any other value falls to the import branch.
     */
    public final int actionId;
    /**
     * Supplies the host activity, both result launchers and the shared-preference copy used by the
     * export.
     */
    public final AdvancedSettingsFragment fragment;

    public SettingsActionHandler(final AdvancedSettingsFragment fragment, final int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        // Any id other than 2, 3 or 4 reaches the import branch, including 0, which only has its
        // own meaning in onActivityResult.
        switch (actionId) {
            case 2:
                /*
                 * 内部キャッシュを削除
                 */
                int defaultMode2 = AdvancedSettingsFragment.defaultMode;
                Context context = fragment.getActivity();
                ReadHistoryDbHelper readHistoryDbHelper =
                        new ReadHistoryDbHelper(context);
                // VACUUM rewrites the database file, so a writable handle is opened even though
                // nothing else is written here.
                SQLiteDatabase rdb = readHistoryDbHelper.getWritableDatabase();

                // SQLiteを整理する
                try {
                    // A failed VACUUM is only logged, so the file cleanup below still runs.
                    rdb.execSQL("VACUUM");
                } catch (SQLException e) {
                    MyLog.e(e.getMessage(), e);
                }
                rdb.close();

                String dirpath = context.getFilesDir().getAbsolutePath();
                MyLog.d("directory path:" + dirpath);

                File dir = new File(dirpath);
                // Limits deletion in the app's files directory to the extensions named in this
                // pattern; other files are kept.
                RegexFileFilter filter = new RegexFileFilter(".+\\.(html|txt|json|jpg|png)");
                File[] fileArrays = dir.listFiles(filter);

                MyLog.i("internal files: " + fileArrays.length);
                if (!(fileArrays.length == 0)) {
                    for (File file : fileArrays) {
                        // Image files whose path contains the configured background image path are
                        // kept; the extension checks are case-sensitive, so a file ending in "JPG"
                        // is deleted even if it is the background.
                        String filePath = file.getAbsolutePath();
                        // 背景画像は削除しない
                        if ((StringsKt.endsWith(filePath, "jpg", false) ||
                                StringsKt.endsWith(filePath, "png", false)) &&
                                AppSettings.bgImagePath != null && StringsKt.contains(filePath,
                                AppSettings.bgImagePath, false)) {
                            MyLog.i(" skip file:".concat(filePath));
                        } else {
                            MyLog.i(" delete file:".concat(filePath));
                            // The boolean result of delete is ignored, so a file that cannot be
                            // removed is skipped silently.
                            file.delete();
                        }
                    }
                }

                // Shown after the loop, so it appears whether or not any files were found.
                Toast.makeText(context, "内部キャッシュを削除しました", Toast.LENGTH_SHORT).show();
                break;

            case 3:
                /*
                 * 消していいファイルを削除
                 */
                int defaultMode3 = AdvancedSettingsFragment.defaultMode;
                FragmentActivity fd = fragment.requireActivity();
                // The task runs in the activity's lifecycle scope and is cancelled if the activity
                // is destroyed; the continuation from the coroutine is passed straight to execute.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fd),
                        EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT,
                        (scope, cont) -> new ShowResultToastTask(fd).execute(cont)
                );
                // launch returns at once, so this toast announces the start, not the end, of the
                // deletion.
                Toast.makeText(fragment.getActivity(), "ファイルの削除を開始しました",
                        Toast.LENGTH_SHORT).show();
                break;

            case 4:
                /*
                 * エクスポート
                 */
                int defaultMode4 = AdvancedSettingsFragment.defaultMode;
                MyLog.dd("start");

                // Lets the user choose where the zip is written; the resulting Uri comes back
                // through exportLauncher.
                Intent intent4 = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent4.setType("application/zip");
                Date date = new Date();
                // Date.getYear counts from 1900 and getMonth from zero, so both are shifted; %02d
                // pads single digits, so month index 2 becomes "03".
                intent4.putExtra(Intent.EXTRA_TITLE, String.format(
                        Locale.US,
                        "TkMixiViewer_export_%4d%02d%02d_%s.zip",
                        date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
                        Build.MODEL
                ));
                this.fragment.exportLauncher.launch(intent4, null);
                break;

            default:
                /*
                 * インポート
                 */
                int defaultMode5 = AdvancedSettingsFragment.defaultMode;
                // The picked file comes back through importLauncher; the zip name check happens
                // later in onActivityResult.
                Intent intent5 = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                intent5.setType("text/xml");
                intent5.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*"});
                intent5.putExtra("android.content.extra.SHOW_ADVANCED", true);

                this.fragment.importLauncher.launch(intent5, null);
                break;
        }
        // Returning true marks the click as handled for every action.
        return true;
    }

    /**
     * Receives picker results from the fragment's launchers; nothing happens unless the result
     * code is -1, which is Activity.RESULT_OK.
     */
    @Override
    public final void onActivityResult(ActivityResult it) {
        switch(actionId){
            case 0:
                /*
                 * エクスポート
                 */
                int defaultMode0 = AdvancedSettingsFragment.defaultMode;
                ActivityResult result4 = it;
                if(result4.getResultCode() == -1){
                    Uri uri = null;
                    Intent data = result4.getData();
                    if(data != null)
                        uri = data.getData();

                                        MyLog.dd("start["+uri+"]");
                    Context context = fragment.getActivity();
                    if (context != null) {
                        // A cancelled or empty result leaves uri null and only shows a long toast,
                        // since duration 1 is LENGTH_LONG.
                        if(uri == null) {
                            MyLog.ee("invalid uri (null)");
                            Toast.makeText(context, "Invalid file", 1).show();
                        }else {
                            String path = null;

                            try {
                                OutputStream os = context.getContentResolver().openOutputStream(uri);
                                // If the resolver gives no stream, the handler returns without any
                                // message to the user.
                                if (os == null) {
                                    return;
                                }
                                Throwable streamError = null;

                                try {
                                    MyLog.dd("エクスポート開始, path[" + path + "]");

                                    try {
                                        // The zip wraps the resolver stream; closing it here also
                                        // finishes the archive before the outer stream is closed.
                                        ZipOutputStream zos = new ZipOutputStream(os);
                                        Throwable zipError = null;
                                        boolean succeeded = false;

                                        try {
                                            // Entry names export1.xml and export2.xml are fixed,
                                            // and their order follows the two copy calls below.
                                            zos.putNextEntry(new ZipEntry("export1.xml"));
                                            // The first entry holds the app's default preferences
                                            // file, named after the package; if the copy fails,
                                            // the second entry is never written.
                                            if (!fragment.copySharedPrefsToZip(context.getPackageName() + "_preferences.xml", zos)) {
                                                Toast.makeText(context, "ファイル1のエクスポートに失敗しました...", 1).show();
                                            } else {
                                                zos.closeEntry();
                                                zos.putNextEntry(new ZipEntry("export2.xml"));
                                                if (!fragment.copySharedPrefsToZip("TkViewer.xml", zos)) {
                                                    Toast.makeText(context, "ファイル2のエクスポートに失敗しました...", 1).show();
                                                } else {
                                                    zos.closeEntry();
                                                    // Only set once both entries are copied and closed,
                                                    // so the success dialog needs both copies to
                                                    // succeed.
                                                    succeeded = true;
                                                }
                                            }
                                        } catch (Throwable throwable) {
                                            zipError = throwable;
                                            throw throwable;
                                        } finally {
                                            // Kotlin's closeFinally closes the stream and, when an
                                            // error is pending, attaches any close failure to it
                                            // as a suppressed exception.
                                            CloseableKt.closeFinally(zos, zipError);
                                        }

                                        // Checked after the zip is closed, so the dialog appears
                                        // only once the archive has been completed.
                                        if (succeeded) {
                                            AlertDialog.Builder ad = new AlertDialog.Builder(context);
                                            ad.setTitle("エクスポート成功");
                                            ad.setMessage("エクスポートが完了しました。\n\n" +
                                                    "※注意：エクスポートしたファイルは認証" + "" +
                                                    "情報を含んでいます。\n" +
                                                    "TkMixiViewerで復元できますので扱いには" +
                                                    "十分ご注意ください(バックアップ後に削除" + "" +
                                                    "されることをおすすめします)");
                                            ad.setPositiveButton("OK", null);
                                            ad.create().show();
                                        }
                                    } catch (IOException e) {
                                        MyLog.e(e);
                                        throw e;
                                    }
                                } catch (Throwable throwable) {
                                    streamError = throwable;
                                    throw throwable;
                                } finally {
                                    CloseableKt.closeFinally(os, streamError);
                                }
                            } catch (IOException e) {
                                // Any IOException from opening, writing or closing ends up here as
                                // a single failure toast.
                                MyLog.e(e);
                                Toast.makeText(context, "エクスポートに失敗しました...", 1).show();
                            }
                        }
                    }
                }
                break;

            default:
                /*
                 * インポート
                 */
                int defaultMode = AdvancedSettingsFragment.defaultMode;
                ActivityResult result5 = it;
                if (result5.getResultCode() == -1) {
                    Intent data = result5.getData();
                    Uri uri;
                    uri = null;
                    if (data != null)
                        uri = data.getData();

                    // Created before the context check, but only used if the user confirms the
                    // dialog.
                    SettingsImporter si = new SettingsImporter(fragment);
                    Context context1 = fragment.getActivity();
                    if (context1 != null) {
                        ContentResolver cr = context1.getContentResolver();
                        String filename = null;
                        // Only the display name is queried, because the file is judged by its
                        // name, not its content type.
                        String[] projection = new String[]{"_display_name"};
                        // A null uri from an empty result reaches this query unchanged.
                        Cursor cursor = cr.query(
                                uri, projection,
                                null, null, null);
                        if (cursor == null) {
                            MyLog.ee("cursor is null");
                        } else {
                            Throwable error = null;

                            try {
                                try {
                                    // An empty cursor leaves filename null, which leads to the
                                    // not-found toast below.
                                    if (cursor.moveToFirst()) {
                                        filename = cursor.getString(0);
                                    } else {
                                        MyLog.ee("no filename");
                                    }
                                } catch (Throwable throwable) {
                                    error = throwable;
                                    throw throwable;
                                }
                            } finally {
                                CloseableKt.closeFinally(cursor, error);
                            }
                        }
                        // A null name covers a null cursor, an empty cursor and a null column
                        // value alike.
                        if (filename == null) {
                            Toast.makeText(context1, "ファイルが見つかりませんでした",
                                    Toast.LENGTH_SHORT).show();
                        } else if (!StringsKt.endsWith(filename, ".zip", true)) {
                            // The suffix check ignores case, so "BACKUP.ZIP" passes and
                            // "backup.xml" is refused.
                            Toast.makeText(context1, "ファイル名が不正です(.zipのみ対応していま" +
                                    "す) [" + filename + "]", 1).show();
                        } else {
                            FragmentActivity activity = fragment.getActivity();
                            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                            ad.setIcon(IconLoader.getIcon(activity, IconType.DOWNLOAD, 32, -48060));
                            ad.setTitle("設定のインポート確認");
                            ad.setMessage("設定ファイルが見つかりました。インポートしてもよ" +
                                    "ろしいですか？(全てのデータが消える場合があります)");
                            // Copied into a local that is never reassigned so the click lambda can
                            // capture the Uri.
                            Uri pickedUri = uri;
                            // The import starts only when OK is pressed; cancel closes the dialog
                            // and changes nothing.
                            ad.setPositiveButton("OK", (dialog, which) -> si.importFromUri(pickedUri, null));
                            ad.setNegativeButton("キャンセル", null);
                            ad.create().show();
                        }
                    }
                }
                break;
        }
    }
}
