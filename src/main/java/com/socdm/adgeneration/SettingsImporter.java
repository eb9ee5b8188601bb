/*
 * Restores app preferences from a zip archive given by URI or file. importFromUri opens the stream
 * for importZip, which walks every entry and hands the two recognised names to importXmlPrefs.
 * That method copies the entry to a cache file, parses it as preferences XML and writes its
 * string, int, long and boolean values. Only when both entries import does a dialog appear whose
 * OK button schedules a relaunch and kills the process. Failures are shown as toasts.
 */
package com.socdm.adgeneration;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import androidx.preference.PreferenceManager;

import app.settings.AdvancedSettingsFragment;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StorageUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Imports a settings zip made by the export (export1.xml = default preferences, export2.xml =
 * TkViewer) and then restarts the app.
 */
public final class SettingsImporter {
    /**
     * Cast to AdvancedSettingsFragment wherever it is used, so any other object causes a
     * ClassCastException.
     */
    public final Object holder;

    public SettingsImporter(Object obj) {
        this.holder = obj;
    }

    public void importFromUri(Uri uri, File file) {
        Context context = ((AdvancedSettingsFragment) this.holder).getActivity();
        if (context == null) {
            return;
        }
        ZipInputStream zipInputStream;
        try {
            InputStream zipEntryInputStream;
            // The URI wins; the file is used only when uri is null, and if both are null, new
            // FileInputStream(null) throws and the catch shows the message.
            if (uri != null) {
                MyLog.ii(uri.toString());
                zipEntryInputStream = context.getContentResolver().openInputStream(uri);
            } else {
                MyLog.ii(file != null ? file.getAbsolutePath() : null);
                zipEntryInputStream = new FileInputStream(file);
            }
            zipInputStream = new ZipInputStream(zipEntryInputStream);
        } catch (Exception e) {
            MyLog.e(e);
            // 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, e.getMessage(), 1).show();
            return;
        }
        // The zip stream is closed on both paths, and any exception from importZip or from closing
        // reaches the outer catch and becomes a toast.
        try {
            try {
                importZip(zipInputStream);
            } catch (Throwable th) {
                // close the stream, keeping the original failure as the cause
                CloseableKt.closeFinally(zipInputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(zipInputStream, null);
        } catch (Exception e) {
            MyLog.e(e);
            Toast.makeText(context, e.getMessage(), 1).show();
        }
    }

    public void importZip(ZipInputStream zipInputStream) throws IOException {
        FragmentActivity context = ((AdvancedSettingsFragment) this.holder).getActivity();
        if (context == null) {
            return;
        }
        // Entries are matched by exact name, so entries in subfolders or with other names are
        // logged and skipped; each entry is closed before the next is read.
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // A duplicate entry is imported again, and any successful import of that name sets its
        // flag.
        boolean readExport1 = false;
        boolean readExport2 = false;
        while (zipEntry != null) {
            String name = zipEntry.getName();
            if (Intrinsics.areEqual(name, "export1.xml")) {
                MyLog.dd("load from " + zipEntry.getName());
                Context context2 = MyContext.INSTANCE.getContext();
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context2);
                if (importXmlPrefs(context, zipInputStream, defaultSharedPreferences)) {
                    readExport1 = true;
                }
            } else if (Intrinsics.areEqual(name, "export2.xml")) {
                MyLog.dd("load from " + zipEntry.getName());
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
                if (importXmlPrefs(context, zipInputStream, sharedPreferences)) {
                    readExport2 = true;
                }
            } else {
                MyLog.ww("invalid file entry " + zipEntry.getName());
            }
            zipInputStream.closeEntry();
            zipEntry = zipInputStream.getNextEntry();
        }
        // export1.xml is checked first, so a zip missing both files reports only that one; either
        // failure skips the restart, but values already committed from the other file stay
        // written.
        if (!readExport1) {
            Toast.makeText(context, "ロード失敗[export1.xml]", 1).show();
            return;
        }
        if (!readExport2) {
            Toast.makeText(context, "ロード失敗[export2.xml]", 1).show();
            return;
        }
        MyLog.ii("done");
        AlertDialog show = new AlertDialog.Builder(context).setTitle("インポート成功").setMessage("インポートしました。アプリを再起動します。\n※ファイルは削除されることを強くおすすめします。").setPositiveButton("OK", (dialog, which) -> {
            // The launcher screen opens about 1000 ms later. The alarm must be set before signal 9
            // (SIGKILL) ends this process, since nothing after it runs.
            PendingIntent restart = PendingIntent.getActivity(context, 0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restart);
            Process.sendSignal(Process.myPid(), 9);
        }).create();
        show.show();
    }

    public boolean importXmlPrefs(FragmentActivity activity, ZipInputStream zipInputStream, SharedPreferences preferences) throws FileNotFoundException {
        StorageUtil storageUtil = StorageUtil.INSTANCE;
        // The parser reads its own stream over this copy in the cache directory, which leaves the
        // zip stream positioned for the next entry; each call overwrites the same temp.xml.
        File internalStorageAppCacheDirectoryAsFile = storageUtil.getInternalStorageAppCacheDirectoryAsFile(activity);
        File file = new File(internalStorageAppCacheDirectoryAsFile, "temp.xml");
        // copy the current zip entry to a temporary file
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            IOUtil.INSTANCE.copyFileWithoutClose(zipInputStream, fileOutputStream);
        } catch (Throwable th) {
            // A failed copy closes the output stream and rethrows, so the exception reaches
            // importFromUri's catch instead of making this method return false.
            CloseableKt.closeFinally(fileOutputStream, th);
            throw th;
        }
        CloseableKt.closeFinally(fileOutputStream, null);
        // From here on, any exception, such as malformed XML or a non-numeric int value, is shown
        // as a toast and makes the method return false.
        try {
            SharedPreferences.Editor edit = preferences.edit();
            Node firstChild;
            try (InputStream xmlFileInputStream = new FileInputStream(file)) {
                // Only direct children of the root element are read; for example, an int element
                // with name count and value 3 becomes putInt("count", 3).
                firstChild = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFileInputStream).getDocumentElement().getFirstChild();
            }
            while (firstChild != null) {
                // 1 is Node.ELEMENT_NODE, so the text and whitespace nodes between elements are
                // skipped.
                if (firstChild.getNodeType() == 1) {
                    Element element = (Element) firstChild;
                    String nodeName = element.getNodeName();
                    String attribute = element.getAttribute("name");
                    if (nodeName != null) {
                        switch (nodeName) {
                            case "string":
                                // String values come from the element's text content, while int,
                                // long and boolean values come from its value attribute.
                                edit.putString(attribute, element.getTextContent());
                                break;
                            case "int":
                                edit.putInt(attribute, Integer.parseInt(element.getAttribute("value")));
                                break;
                            case "long":
                                edit.putLong(attribute, Long.parseLong(element.getAttribute("value")));
                                break;
                            case "boolean":
                                // Only the exact text true stores true; True, 1 or a missing
                                // attribute all store false.
                                edit.putBoolean(attribute, Intrinsics.areEqual(element.getAttribute("value"), "true"));
                                break;
                            // Other element types, such as float or set, are ignored without
                            // error.
                            default:
                                break;
                        }
                    }
                }
                firstChild = firstChild.getNextSibling();
            }
            // Edits are committed only after the whole document is read, so an error partway
            // through leaves this preferences file unchanged.
            edit.commit();
            return true;
        } catch (Exception e) {
            MyLog.e(e);
            Toast.makeText(((AdvancedSettingsFragment) this.holder).getActivity(), e.getMessage(), 1).show();
            return false;
        }
    }
}
