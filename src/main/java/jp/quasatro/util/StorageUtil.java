/*
 * Resolves Android storage directories for the app. It prefers the app-specific external cache and
 * files directories. When those are unavailable, it falls back to a named directory under the
 * shared storage root, or to the app's private files directory if shared storage is not mounted.
 * The fallback name is a mutable static that starts as the shared directory constant. It also
 * picks the storage permission to request for the running API level.
 */
package jp.quasatro.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class StorageUtil {
    public static final StorageUtil INSTANCE = new StorageUtil();

    /**
     * Changing it through the setter affects every later fallback path, including the image cache
     * fallback built from it.
     */
    private static String EXTERNAL_FILE_DIRNAME = TkConsts.EXTERNAL_FILE_DIRNAME;

    private StorageUtil() {
    }

    // Uses the external storage when mounted, otherwise the app's private files directory
    private static File _getInternalStorageDirectoryAsFile(String dirName, Context context) {
        File directory;
        String externalStorageState = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(externalStorageState);
        // dirName is ignored on this branch, so every name maps to <dataDir>/files/ when shared
        // storage is not mounted.
        if (!mounted) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getApplicationInfo().dataDir);
            sb.append("/files/");
            directory = new File(sb.toString());
        } else {
            directory = new File(Environment.getExternalStorageDirectory().toString() + "/" + dirName + "/");
        }
        // The mkdirs result is not checked; the File is returned whether the directory was
        // created, already existed or could not be made.
        directory.mkdirs();
        return directory;
    }

    public static final String getEXTERNAL_FILE_DIRNAME() {
        return EXTERNAL_FILE_DIRNAME;
    }

    public static final File getExternalStorageDownloadDirectory() {
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return externalStoragePublicDirectory;
    }

    public static final File getInternalStorageAppCacheDirectoryAsFile(Context context) {
        if (context == null) {
            return null;
        }
        File externalCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and the classic
        // named directory is used instead.
        if (externalCacheDir == null) {
            return getInternalStorageClassicDirectoryAsFile(context);
        }
        externalCacheDir.mkdirs();
        return externalCacheDir;
    }

    public static final File getInternalStorageAppFilesDirectoryAsFile(Context context) {
        if (context == null) {
            return null;
        }
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return getInternalStorageClassicDirectoryAsFile(context);
        }
        externalFilesDir.mkdirs();
        return externalFilesDir;
    }

    public static final File getInternalStorageAppFilesDirectoryFile(Context context, String filename) {
        File internalStorageAppFilesDirectoryAsFile = getInternalStorageAppFilesDirectoryAsFile(context);
        if (internalStorageAppFilesDirectoryAsFile == null) {
            return null;
        }
        // This only joins the path; the file itself is not created.
        return new File(internalStorageAppFilesDirectoryAsFile, filename);
    }

    public static final File getInternalStorageAppImageCacheDirectoryAsFile(Context context) {
        if (context == null) {
            return null;
        }
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(EXTERNAL_FILE_DIRNAME);
            sb.append("/image");
            // With the default name this gives <external root>/TkMixiViewer/image/, or
            // <dataDir>/files/ when shared storage is not mounted.
            return _getInternalStorageDirectoryAsFile(sb.toString(), context);
        }
        File file = new File(externalCacheDir, "image");
        file.mkdirs();
        return file;
    }

    public static final File getInternalStorageClassicDirectoryAsFile(Context context) {
        return _getInternalStorageDirectoryAsFile(EXTERNAL_FILE_DIRNAME, context);
    }

    public static final String getRequestingPermission() {
        // API 33 and up asks for the image media permission, 28 and below for write access, and 29
        // to 32 for read access; for example, API 30 yields READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : Build.VERSION.SDK_INT <= 28 ? "android.permission.WRITE_EXTERNAL_STORAGE" : "android.permission.READ_EXTERNAL_STORAGE";
    }

    public static final void setEXTERNAL_FILE_DIRNAME(String dirName) {
        EXTERNAL_FILE_DIRNAME = dirName;
    }
}
