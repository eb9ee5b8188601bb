package app.ui.handlers

/**
 * The post in progress on the detail screen; ActionCallback and DetailActivity.onCommentPosted
 * switch on the ordinal (1 diary comment, 3 voice reply).
 */
enum class PageMode {
    INVALID,
    DIARY_COMMENT_AJAX,
    VOICE_IINE,
    VOICE_REPLY,
}
