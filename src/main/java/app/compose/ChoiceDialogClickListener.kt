/*
 * Handles a dialog choice for a post screen, picking the action from the constructor's type rather
 * than from the button pressed. Type 0 saves a draft and closes the screen with RESULT_CANCELED.
 * Type 1 refills the title and body fields from stored files. Any other type treats which as an
 * index into the activity's group list, records that group, rebuilds the privacy spinner's group
 * entries and submits the post.
 */
package app.compose

import tkmv.R

import android.app.Activity
import android.content.DialogInterface
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import jp.quasatro.util.IOUtil

class ChoiceDialogClickListener(
    val activity: BasePostActivity,
    val type: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        // which is read only in the group branch; types 0 and 1 ignore it.
        when (type) {
            0 -> {
                // 保存
                activity.saveDraft()

                // 戻る
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }

            1 -> {
                // 前回の草稿再現
                val prefixKey = "last_submit_" + activity.getDraftKey()

                // タイトル
                var title = activity.findViewById<EditText?>(R.id.title_input)
                // File names are the prefix plus a fixed suffix with no separator, e.g. draft key
                // K gives last_submit_Ktitle.txt.
                val titleS =
                    IOUtil.loadInternalStorageAppFileToString(
                        activity.applicationContext,
                        prefixKey + "title.txt",
                    )
                // A missing file (null) or a missing view leaves the field untouched, so nothing
                // is cleared.
                if (titleS != null && title != null) {
                    title.setText(titleS)
                }

                // 本文
                val body = activity.findViewById<EditText?>(R.id.body_input)
                val bodyS =
                    IOUtil.loadInternalStorageAppFileToString(
                        activity.applicationContext,
                        prefixKey + "body.txt",
                    )
                if (bodyS != null && body != null) {
                    body.setText(bodyS)
                }

                // 画像は再現しない
            }

            else -> {
                // A negative which (a dialog button rather than a list row) or an index past the
                // list does nothing at all; groupList must be non-null here or the !! throws.
                if (which >= 0 && which < activity.groupList!!.size) {
                    activity.groupId = activity.groupList!!.get(which).tag
                    activity.memberTitle = activity.groupList!!.get(which).text

                    val spinner: Spinner = activity.findViewById<Spinner?>(R.id.spinner_privacy_info) as Spinner
                    val adapter = spinner.adapter as ArrayAdapter<String?>
                    // 既存の「グループ」項目を取り除く（削除時は同じ位置を再確認する）
                    var i = 0
                    // i advances only when nothing was removed, because remove shifts later items
                    // down; e.g. [公開, グループ(A), グループ] drops index 1 and then the new index 1,
                    // leaving [公開].
                    while (i < adapter.count) {
                        val item = adapter.getItem(i)
                        if (item?.contains("グループ") == true) {
                            adapter.remove(item)
                            continue
                        }
                        i++
                    }
                    adapter.add("グループ(" + activity.memberTitle + ")")
                    adapter.add("グループ")

                    // enabled is false only while the selection changes. count - 2 is the labelled
                    // entry, e.g. count 3 after the two adds gives index 1.
                    activity.enabled = false
                    spinner.setSelection(adapter.count - 2) // 2件を追加してるからcount - 2
                    activity.enabled = true

                    // The post is submitted only here, and only for a valid index.
                    activity.submitPost()
                }
            }
        }
    }
}
