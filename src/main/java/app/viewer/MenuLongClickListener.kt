/*
 * Shows an action sheet when a profile notice button is long-pressed. It finds the feed's first
 * PROFILE_NOTICE item and picks the sub-item whose menu id matches the pressed button, adding it
 * as a forward entry routed through ClickActionListener action 3. A second entry for showing
 * notices as text is always added, then the sheet is built and shown and the long click is
 * consumed.
 */
package app.viewer

import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import app.keymap.IconLoader
import app.actionsheet.ActionSheetHolder
import app.actionsheet.MenuEntry
import icon.IconType
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import jp.quasatro.util.MyLog
import tkmv.R
import tkmv.model.ElementKind
import tkmv.model.ListItem
import app.ui.handlers.FeedAdapter

// プロフィール通知の長押しでアクションシートを表示する
class MenuLongClickListener(
    viewer: TkMixiViewer,
) : View.OnLongClickListener {
    /**
     * Typed as MainActivityBase so that ClickActionListener action 3 can reach
     * onClickProfileNotice through this field.
     */
    @JvmField
    val viewer: MainActivityBase = viewer

    override fun onLongClick(v: View): Boolean {
        val actionSheetHolder = ActionSheetHolder(ContextThemeWrapper(v.context, R.style.Theme_ActionSheet), v)

        var profileNoticeItem: ListItem? = null
        // 「自分に対する通知」は、項目自身が子要素を持っているため、これを取得する
        for (item in ((viewer.findViewById<View>(R.id.list) as RecyclerView).adapter as FeedAdapter).items) {
            if (item.type == ElementKind.PROFILE_NOTICE) {
                profileNoticeItem = item
                break
            }
        }
        var selfNoticeMenu: ListItem? = null
        if (profileNoticeItem != null) {
            for (subItem in profileNoticeItem.items) {
                // Ordinals 42, 43 and 44 pair with the views topBtnNoticeIine, topBtnNoticeComment and topBtnNoticeVisitor. A later matching
                // sub-item overwrites an earlier one, so the last match wins.
                when (subItem.menuId.ordinal) {
                    42 -> {
                        if (v.id == R.id.topBtnNoticeIine) {
                            selfNoticeMenu = subItem
                        }
                    }

                    43 -> {
                        if (v.id == R.id.topBtnNoticeComment) {
                            selfNoticeMenu = subItem
                        }
                    }

                    44 -> {
                        if (v.id == R.id.topBtnNoticeVisitor) {
                            selfNoticeMenu = subItem
                        }
                    }
                }
            }
        }

        // When no sub-item matches, for example because the pressed view is not one of the three
        // buttons, the forward entry is left out.
        if (selfNoticeMenu != null) {
            run {
                val entry = MenuEntry()
                entry.title = selfNoticeMenu.title
                try {
                    // Running out of memory while loading the icon is logged, and the entry is
                    // still added without an icon.
                    entry.icon = IconLoader.loadIcon(
                        viewer.applicationContext,
                        IconType.FORWARD,
                        32,
                        -0xe54f2a,
                    )
                } catch (oom: OutOfMemoryError) {
                    MyLog.e(oom)
                }
                // Passing this listener as second lets action 3 call viewer.onClickProfileNotice
                // with the pressed view.
                entry.listener = ClickActionListener(
                    actionSheetHolder,
                    this@MenuLongClickListener,
                    v,
                    3,
                )
                actionSheetHolder.entries.add(entry)
            }
        }


        // This entry is added in every case, so the sheet never opens empty.
        run {
            // 「通知を文字で表示する」
            val entry = MenuEntry()
            entry.title = "通知を文字で表示する"
            try {
                entry.icon = IconLoader.loadIcon(
                    viewer.applicationContext,
                    IconType.LIST,
                    32,
                    -0xe54f2a,
                )
            } catch (oom: OutOfMemoryError) {
                MyLog.e(oom)
            }
            entry.listener = MultiClickListener(
                actionSheetHolder,
                0,
                this@MenuLongClickListener,
            )
            actionSheetHolder.entries.add(entry)
        }
        // All entries must be in entries before build makes the sheet, and show must come after
        // it.
        actionSheetHolder.mode = 5
        actionSheetHolder.build()
        actionSheetHolder.show()
        // Returning true consumes the long click, so releasing the press does not also click the
        // button.
        return true
    }
}
