package icon

import tkmv.R

/**
 * The icons the screens draw through IconLoader, each with its drawable.
 */
enum class IconType(val drawableId: Int) {
    BACK(R.drawable.icon_back),
    BACK_IN_TIME(R.drawable.icon_back_in_time),
    BLOCK(R.drawable.icon_block),
    BROWSER(R.drawable.icon_browser),
    CAMERA(R.drawable.icon_camera),
    CCW(R.drawable.icon_ccw),
    CHECK(R.drawable.icon_check),
    COG(R.drawable.icon_cog),
    COMMENT(R.drawable.icon_comment),
    CW(R.drawable.icon_cw),
    DOC(R.drawable.icon_doc),
    DOCS(R.drawable.icon_docs),
    DOWNLOAD(R.drawable.icon_download),
    EXPORT(R.drawable.icon_export),
    FOLDER(R.drawable.icon_folder),
    FORWARD(R.drawable.icon_forward),
    HOME(R.drawable.icon_home),
    HOURGLASS(R.drawable.icon_hourglass),
    INFO(R.drawable.icon_info),
    LANDSCAPE_DOC(R.drawable.icon_landscape_doc),
    LEFT(R.drawable.icon_left),
    LIST(R.drawable.icon_list),
    MAIL(R.drawable.icon_mail),
    NEWSPAPER(R.drawable.icon_newspaper),
    PAPER_PLANE(R.drawable.icon_paper_plane),
    PENCIL(R.drawable.icon_pencil),
    PICTURE(R.drawable.icon_picture),
    POPUP(R.drawable.icon_popup),
    PROGRESS_3(R.drawable.icon_progress_3),
    REPLY(R.drawable.icon_reply),
    RESIZE_FULL(R.drawable.icon_resize_full),
    RIGHT_THIN(R.drawable.icon_right_thin),
    SAVE(R.drawable.icon_save),
    SEARCH(R.drawable.icon_search),
    SHARE(R.drawable.icon_share),
    STOP(R.drawable.icon_stop),
    TAGS(R.drawable.icon_tags),
    THUMBS_UP(R.drawable.icon_thumbs_up),
    TOOLS(R.drawable.icon_tools),
    TRASH(R.drawable.icon_trash),
    UPLOAD(R.drawable.icon_upload),
    USER(R.drawable.icon_user),
    VOLUME(R.drawable.icon_volume),
    WARNING(R.drawable.icon_warning);
}
