package app.toppage

/**
 * What a read-state change does to an item. The refreshers and updaters branch on the ordinal:
 * 0 unread, 1 read, 2 hide, 3 restore.
 */
enum class ReadStatusMode {
    UNREAD,
    READ,
    HIDE,
    RESTORE
}
