package app.loader;

import java.io.File;

/**
 * File helpers of the app.
 */
public final class AndroidHelper {
    private AndroidHelper() {
    }

    /**
     * Deletes the files in dir (and, when recursive, in its sub-directories) and returns how many
     * were deleted, or -1 when dir cannot be listed.
     */
    public static int deleteFiles(File dir, boolean recursive) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return -1;
        }
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    int n = deleteFiles(file, true);
                    if (n > 0) count += n;
                }
            } else if (file.delete()) {
                count++;
            }
        }
        return count;
    }
}
