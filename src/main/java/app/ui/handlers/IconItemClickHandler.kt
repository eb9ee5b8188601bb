/*
 * Runs when an icon is picked in the icon dialog. It builds a shortcut list item from the stored
 * title, URL and chosen icon, sets its view mode from the web view's current page, and creates the
 * shortcut.
 */
package app.ui.handlers

import tkmv.R

import android.webkit.WebView
import app.connection.UrlUtil
import app.viewer.ShortcutHelper
import jp.quasatro.util.IconAlertDialogUtil
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.ViewMode
import tkmv.ui.DetailActivity

class IconItemClickHandler(private val title: String?, private val url: String, private val activity: DetailActivity) : (IconAlertDialogUtil.IconItem) -> Unit {

    /**
     * The title is forced non-null when the item is built, so a null title throws as soon as an
     * icon is picked.
     */
    override fun invoke(iconItem: IconAlertDialogUtil.IconItem) {

        // ショートカット項目を追加する。
        val item = ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, this@IconItemClickHandler.title!!, this@IconItemClickHandler.url, iconItem.iconId)

        val webView = this@IconItemClickHandler.activity.findViewById<WebView>(R.id.web_view)

        // 表示中の URL に応じて表示モードを設定する。
        val url = webView.getUrl()

        // The mode follows the page the web view shows now, not the stored url field.
        if (UrlUtil.isParsableUrl(url)) {
            item.viewType = ViewMode.ViewWithDetailViewParsed
        } else {
            item.viewType = ViewMode.ViewWithDetailViewRaw
        }

        // ショートカット追加
        ShortcutHelper.createShortcut(this@IconItemClickHandler.activity, item, iconItem.iconId)
    }
}
