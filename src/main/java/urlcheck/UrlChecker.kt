package urlcheck

/**
 * A WebView URL that shows no page of its own: null, empty or about:blank.
 */
object UrlChecker {
    @JvmStatic
    fun isBlank(url: String?): Boolean {
        return url == null || url.isEmpty() || url.startsWith("about:blank")
    }
}
