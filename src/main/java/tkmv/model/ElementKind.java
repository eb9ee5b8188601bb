package tkmv.model;

/**
 * Kind of a list row (ListItem.type). Nothing switches on the ordinal.
 */
public enum ElementKind {
    BASIC_ELEMENT,
    CATEGORY,
    GROUP,
    CREATE,
    CONFIG,
    PROFILE,
    PROFILE_NOTICE,
    PROFILE_IMAGE,
    SIMPLE_POST_CATEGORY,
    SIMPLE_POST_TKMV_INTRO,
    URL_SELECTION,
    NOTICE_MESSAGE,
    ALBUM_LIST,
    COMMENT_ELEMENT,
    COMMUNITY_CHECK,
    MIXI_CHECK,
    LOCAL_PHOTO_LIST
}
