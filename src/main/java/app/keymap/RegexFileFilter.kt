package app.keymap

import java.io.File
import java.io.FileFilter

/**
 * Accepts the files whose whole name matches [pattern].
 */
class RegexFileFilter(pattern: String) : FileFilter {
    private val regex = Regex(pattern)

    override fun accept(file: File): Boolean = regex.matches(file.name)
}
