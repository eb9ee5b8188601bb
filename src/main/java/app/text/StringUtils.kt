package app.text

/**
 * Small string helpers the screens share.
 */
object StringUtils {

    /** Whether text contains part (a null text contains nothing). */
    @JvmStatic
    fun containsText(text: String?, part: String): Boolean = text != null && text.contains(part)

    /** Whether text contains part, optionally ignoring case. */
    @JvmStatic
    fun matchesText(text: String?, part: String, ignoreCase: Boolean): Boolean =
        text != null && text.contains(part, ignoreCase)

    /** The two values joined as text. */
    @JvmStatic
    fun concat(first: Any?, second: Any?): String = "$first$second"
}
