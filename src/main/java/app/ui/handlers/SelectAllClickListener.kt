/*
 * Handles the multi-select screen's buttons, chosen by kind. SELECT_ALL_OR_UNSELECT_ALL toggles
 * the isNew flag of every item in the shared MultiSelectActivity.selectedItems, then refreshes the
 * title, button label and list; DELETE_ALL_SAVED_CONTENTS gathers the URLs of flagged items and
 * offers a one-entry dialog that runs an ActionTask on them; any other kind closes the screen.
 */
package app.ui.handlers

import tkmv.R

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertBuilder
import icon.IconType
import R.ActionTask
import tkmv.ui.MultiSelectActivity
import java.util.ArrayList

/**
 * マルチ選択画面の「全て選択」/「全て解除」ボタン、「すべて削除する」ボタン、
 * およびその他（画面を閉じる）の各ボタン処理。
 */
internal class SelectAllClickListener(
    private val activity: MultiSelectActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            SELECT_ALL_OR_UNSELECT_ALL -> {
                // 全件が選択済みかどうかを取得する
                var test = true
                // test stays true only if every item is already flagged, or if the list is empty.
                for (listItem in MultiSelectActivity.selectedItems) {
                    if (!listItem.isNew) {
                        test = false
                        break
                    }
                }

                // 「全て選択」ボタン処理
                for (listItem in MultiSelectActivity.selectedItems) {
                    // Toggle rule: if all are flagged every flag is cleared, otherwise every item
                    // gets flagged; e.g. two of three flagged leaves all three flagged.
                    listItem.isNew = !test
                }

                // タイトルも選択数が変わったので修正する
                activity.updateTitle()

                // 全て選択/全て解除 の文言修正
                val buttonSelectAllOrUnselectAll =
                    activity.findViewById<Button>(R.id.button_select_all)

                // Recomputed after the change; with an empty list it stays true and the label
                // reads 全て解除.
                var allSelected = true
                for (listItem in MultiSelectActivity.selectedItems) {
                    if (!listItem.isNew) {
                        allSelected = false
                        break
                    }
                }
                buttonSelectAllOrUnselectAll.text = if (allSelected) "全て解除" else "全て選択"

                // リストの表示更新
                val listView =
                    activity.findViewById<RecyclerView>(R.id.selected_list_view)
                val adapter = listView.adapter
                adapter?.notifyDataSetChanged()
            }
            DELETE_ALL_SAVED_CONTENTS -> {
                val urlList = ArrayList<String>()
                for (listItem in MultiSelectActivity.selectedItems) {
                    if (listItem.isNew) {
                        urlList.add(listItem.url)
                    }
                }

                // 該当なしなら何もせず終了する
                if (urlList.size == 0) {
                    // With nothing flagged the screen closes at once with RESULT_OK and no dialog.
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                    return
                }

                // Copies the collected URLs into an array for ActionTask.
                val urls = Array(urlList.size) { urlList[it] }

                // アラートダイアログを生成
                val builder = AlertBuilder(activity)

                // リストを設定
                builder.addItem(
                    "すべて削除する",
                    IconType.REPLY,
                    -48060,
                    ActionTask(urls, 6, activity)
                )

                // ダイアログを表示
                builder.build().show()
            }
            else -> activity.finish()
        }
    }

    companion object {
        // 「全て選択」/「全て解除」ボタン
        const val SELECT_ALL_OR_UNSELECT_ALL = 0
        // 「すべて削除する」ボタン
        const val DELETE_ALL_SAVED_CONTENTS = 1

    }
}
