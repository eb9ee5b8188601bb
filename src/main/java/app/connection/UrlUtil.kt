package app.connection

import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.ViewMode

object UrlUtil {

    // --- ListItem factories for menu entries and list headers ---

    /** A menu entry that opens url in the given way. */
    @JvmStatic
    fun createItem(group: ElementGroup, title: String, url: String, iconResId: Int, viewMode: ViewMode): ListItem =
        ListItem(ElementKind.CATEGORY, group, title, url, iconResId, viewMode)

    /**
     * A blank row. mask works like a Kotlin default-argument mask: bit 1 set gives BASIC_ELEMENT
     * instead of kind, bit 2 set gives ElementGroup.Other instead of group.
     */
    @JvmStatic
    fun createItem(kind: ElementKind?, group: ElementGroup?, mask: Int): ListItem =
        ListItem(if (mask and 1 != 0 || kind == null) ElementKind.BASIC_ELEMENT else kind, group, mask)

    /** A folder entry whose children are in items. */
    @JvmStatic
    fun createGroup(group: ElementGroup, title: String, url: String, iconResId: Int): ListItem =
        ListItem(ElementKind.GROUP, group, title, url, iconResId, ViewMode.ViewWithMainView)

    /** A list header that can also be opened. */
    @JvmStatic
    fun createCategory(group: ElementGroup, title: String, url: String, iconResId: Int, viewMode: ViewMode): ListItem =
        ListItem(ElementKind.CATEGORY, group, title, url, iconResId, viewMode)

    /** A plain link row. */
    @JvmStatic
    fun createLinkEntry(title: String, url: String, iconResId: Int): ListItem =
        ListItem(ElementKind.CATEGORY, ElementGroup.Other, title, url, iconResId)

    /** A community post row: the community's name over the topic title. */
    @JvmStatic
    fun createCommunityEntry(communityName: String, communityUrl: String, topicTitle: String, date: String): ListItem =
        ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, communityName, communityUrl, date, topicTitle)
}
