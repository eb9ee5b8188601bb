/*
 * Lists the items held in a shared companion list. They are shown in a RecyclerView whose
 * FeedAdapter is switched into selection mode, and the scroll position passed in the intent extras
 * is restored. Three buttons share SelectAllClickListener, told apart by index. The action bar
 * title shows how many listed items are new. Gesture handling is turned off.
 */
package tkmv.ui

import tkmv.R

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionCallback
import app.ui.handlers.FeedAdapter
import app.ui.handlers.SelectAllClickListener
import jp.quasatro.util.MyLog
import tkmv.model.ListItem
import recycler.RecyclerViewUtil
import app.keymap.AppSetupUtils

class MultiSelectActivity : GestureActivity() {

    companion object {
        @JvmField
        val selectedItems = ArrayList<ListItem>()
    }

    /**
     * -1 means no position was passed in the intent extras.
     */
    var positionY = -1
    var firstVisiblePosition = -1

    public override fun onCreate(savedInstanceState: Bundle?) {

        // App configuration is initialised before super.onCreate runs.
        AppSetupUtils.initAppConfig(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.selected_items)

        // 表示位置の復元
        val bundle = intent.extras
        if (bundle != null) {
            firstVisiblePosition = bundle.getInt("FIRST_VISIBLE_POSITION", -1)
            positionY = bundle.getInt("POSITION_Y", -1)
        }

        // 選択アイテムの表示
        findViewById<RecyclerView>(R.id.selected_list_view).apply {
            layoutManager = LinearLayoutManager(this@MultiSelectActivity)
            val feedAdapter = FeedAdapter(
                null, this@MultiSelectActivity, selectedItems, ActionCallback(this, 12, this@MultiSelectActivity),
                null, null
            )
            // Selection mode is enabled before the adapter is attached to the view.
            feedAdapter.selectionMode = true
            adapter = feedAdapter

            // 選択位置の復元
            val pos = firstVisiblePosition
            val y = positionY
            MyLog.dd("request: pos[$pos], y[$y]")
            RecyclerViewUtil.restoreScroll(this, pos, y)
        }

        // ボタンの割り当て
        findViewById<Button>(R.id.button_select_all).setOnClickListener(SelectAllClickListener(this, 0))
        findViewById<Button>(R.id.button_confirm).setOnClickListener(SelectAllClickListener(this, 1))
        // Select-all is index 0, confirm is index 1 and select-new is index 2.
        findViewById<Button>(R.id.button_select_new_items).setOnClickListener(SelectAllClickListener(this, 2))


        updateTitle()
    }

    /**
     * Counts items whose isNew is true; for example, 5 selected items with 2 new give "title [2]".
     * An empty list gives [0].
     */
    fun updateTitle() {
        val title = getString(R.string.menu_item_rebroadcast)
        var countNew = 0

        for (item in selectedItems) {
            if (item.isNew) {
                countNew++
            }
        }

        val final_title = "$title [$countNew]"

        val sab: ActionBar? = supportActionBar
        // The title is skipped when the activity has no action bar.
        sab?.setTitle(final_title)
    }

    override fun isGestureEnabled(): Boolean {
        // Gestures are disabled for this screen, and doGesture does nothing.
        return false
    }

    /** ジェスチャ実行時の動作 */
    override fun doGesture(gesture: String?) {
        // no-op
    }

}
