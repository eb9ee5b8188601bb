package app.ui.handlers

/**
 * How the detail screen loads a page (DetailActivity.startDownload, ActionCallback kind 10).
 * Ordinals 0 and 1 use the action-bar spinner, the others the modal "Now loading..." dialog.
 * ActionCallback names the same four by what it does with the result.
 */
enum class ReloadMode {
    /** User reload; toast "リロードしました". */
    RELOAD,
    /** Silent refresh after an action. */
    AUTO_RELOAD,
    /** Reload, then retry the interrupted post for the page type. */
    AUTO_RELOAD_AND_POST,
    /** A new page opened in this screen. */
    NEW_INTENT_LOAD;

    companion object {
        @JvmField val FullReload = RELOAD
        @JvmField val Refresh = AUTO_RELOAD
        @JvmField val RetryDiaryComment = AUTO_RELOAD_AND_POST
        @JvmField val ChangePage_BeforePostComment = NEW_INTENT_LOAD
    }
}
