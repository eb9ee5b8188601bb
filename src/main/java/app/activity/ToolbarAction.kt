package app.activity

/**
 * What a customizable toolbar button does. The screens dispatch on the ordinal, so the order is
 * fixed; value is what the preferences store. Some screens use the second names below.
 */
enum class ToolbarAction(@JvmField val value: Int) {
    SCROLL_TO_TOP(0),
    SCROLL_TO_BOTTOM(1),
    CREATE_CONTENT(2),
    RELOAD(3),
    OPEN_IN_BROWSER(4),
    EXIT_APP(5),
    TOGGLE_FOOTER_MENUBUTTONS(6);

    @JvmField
    val id = value

    @JvmField
    val code = value

    companion object {
        @JvmField
        val SHARE_BY_BROWSER = OPEN_IN_BROWSER

        @JvmField
        val EXIT = EXIT_APP

        @JvmField
        val TOP_OR_PAGES = TOGGLE_FOOTER_MENUBUTTONS
    }
}
