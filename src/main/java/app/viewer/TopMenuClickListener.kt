package app.viewer

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.actionsheet.ActionSheetHolder
import app.toppage.ReadStatusAction
import app.toppage.ReadStatusMode
import app.ui.handlers.FeedAdapter
import jp.quasatro.util.TkUtil
import tkmv.R

/**
 * An entry of the row long-press sheet (ViewerCallback mode 2). It closes the sheet and acts on the
 * row the sheet was opened for (mLastSelectedContextMenuInfoPosition):
 * 0/1 read/unread (diary, voice, news), 2 share, 3/4 read/unread (topics), 5 restore and 6 hide a
 * topic, 7 create a shortcut, 8 hide the menu, 9 move the menu.
 */
class TopMenuClickListener(
    @JvmField val sheet: ActionSheetHolder,
    @JvmField val helper: ContextMenuHelper,
    @JvmField val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        sheet.dismiss()
        val activity = helper.activity
        val position = activity.mLastSelectedContextMenuInfoPosition
        val recyclerView = activity.findViewById<RecyclerView>(R.id.list)
        val item = (recyclerView.adapter as FeedAdapter).items[position]
        when (kind) {
            0 -> ReadStatusAction(activity, item, ReadStatusMode.READ, 0).launch()
            1 -> ReadStatusAction(activity, item, ReadStatusMode.UNREAD, 0).launch()
            2 -> TkUtil.doShareAsText(activity, item.title + " " + item.url, item.title)
            3 -> ReadStatusAction(activity, item, ReadStatusMode.READ, 1).launch()
            4 -> ReadStatusAction(activity, item, ReadStatusMode.UNREAD, 1).launch()
            5 -> ReadStatusAction(activity, item, ReadStatusMode.RESTORE, 1).launch()
            6 -> ReadStatusAction(activity, item, ReadStatusMode.HIDE, 1).launch()
            7 -> activity.showCreateShortcutConfirmDialog(item)
            8 -> activity.showMenuHideConfirmDialog()
            9 -> activity.startTopMenuMoveMode(position)
        }
    }
}
