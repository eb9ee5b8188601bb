package app.cache

import java.io.File

/**
 * Deletes the cached image files under dir, subfolders included. With onlyOld, only files last
 * changed more than 7 days ago go. Returns how many files were deleted, or -1 when dir cannot be
 * listed.
 */
fun deleteIconFiles(dir: File?, onlyOld: Boolean): Int {
    val files = dir?.listFiles() ?: return -1
    val limit = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000
    var count = 0
    for (file in files) {
        if (file.isDirectory) {
            count += maxOf(deleteIconFiles(file, onlyOld), 0)
        } else if ((!onlyOld || file.lastModified() < limit) && file.delete()) {
            count++
        }
    }
    return count
}
