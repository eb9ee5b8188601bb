package app.keymap

import java.io.File
import java.io.FileFilter

/**
 * Accepts the files whose whole name matches the regular expression.
 */
class RegexFileFilter(regex: String) : FileFilter {
    private val pattern = Regex(regex)

    override fun accept(file: File): Boolean = pattern.matches(file.name)
}
