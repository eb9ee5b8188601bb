/*
 * Mutable entry of a menu or list screen: a kind, a group, display text and links, nested items
 * and view options. Every constructor ends in the six-string one. That constructor sets items to a
 * new empty list, index to -1 and viewType to ViewWithMainView before the callers adjust fields.
 * Its Intrinsics checks reject null text arguments.
 */
package tkmv.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class ListItem {
    public final ElementKind type;
    public ElementGroup menuId;
    public String title = "";
    public String body = "";
    public String imageUrl = null;
    public String url;
    public String date;
    public final ArrayList<ListItem> items; // リスト要素
    public ArrayList<UrlText> children;
    public String extra;
    public boolean isNew;
    public int number;
    public String tag;
    public ViewMode viewType;
    public boolean isHidden;
    public int index = -1;
    public int order;
    public long timestamp;
    public HashMap extras;
    public String subtitle;
    public String thumbUrl;
    public String linkText;
    public String name;
    /** JSON-RPC request body of a notice action; the endpoint is in imageUrl. */
    public String linkUrl;

    /**
     * Uses empty strings for title, url, date and body. When bit value 2 is set in mask, the group
     * is forced to ElementGroup.Other: mask 2 or 3 forces it, while mask 0 or 60 keeps menuId.
     */
    public ListItem(ElementKind type, ElementGroup menuId, int mask) {
        this(
                type,
                (mask & 2) != 0 ? ElementGroup.Other : menuId,
                "",
                "",
                "",
                ""
        );
    }

    /**
     * Passes mask 60, which has bit value 2 clear (60 = 32+16+8+4), so menuId is kept. It then
     * overwrites the blank title and url, clears extra, and sets number and the given viewType.
     */
    public ListItem(ElementKind type, ElementGroup menuId, String title, String url, int number, ViewMode viewType) {
        this(
                type,
                menuId,
                60
        );
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(viewType, "categoryViewType");
        this.title = title;
        this.body = "";
        this.extra = null;
        this.url = url;
        this.number = number;
        this.viewType = viewType;
    }
    /**
     * Same as the constructor above, with viewType ViewWithMainView.
     */
    public ListItem(ElementKind type, ElementGroup menuId, String title, String url, int number) {
        this(
                type,
                menuId,
                title,
                url,
                number,
                ViewMode.ViewWithMainView
        );
    }public ListItem(ElementKind type, ElementGroup homeMenuId, String titleText, String url, String dateText, String bodyText) {
        // type alone is not checked for null.
        Intrinsics.checkNotNullParameter(homeMenuId, "homeMenuId");
        Intrinsics.checkNotNullParameter(titleText, "titleText");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(dateText, "dateText");
        Intrinsics.checkNotNullParameter(bodyText, "bodyText");
        this.viewType = ViewMode.ViewWithMainView;
        this.items = new ArrayList<>();
        this.index = -1;
        this.type = type;
        this.menuId = homeMenuId;
        this.title = titleText;
        this.url = url;
        this.date = dateText;
        this.body = bodyText;
    }


    /**
     * True only for the CATEGORY, GROUP, CREATE and CONFIG kinds.
     */
    public final boolean isFolderType() {
        return type == ElementKind.CATEGORY || type == ElementKind.GROUP || type == ElementKind.CREATE || type == ElementKind.CONFIG;
    }

    public final void setBody(String body) {
        Intrinsics.checkNotNullParameter(body, "<set-?>");
        this.body = body;
    }

    public final void setDate(String date) {
        Intrinsics.checkNotNullParameter(date, "<set-?>");
        this.date = date;
    }

    /**
     * Unlike the other setters, this one accepts null.
     */
    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.url = url;
    }
}
