/*
 * Handles clicks for action sheets, compose screens and list cells with one listener type: the
 * action code picks a branch, and that branch casts the three untyped arguments to what it needs.
 * Sheet branches dismiss the sheet first, then hand the chosen item to the activity's click logic
 * or detail view. The reply and diary branches check the input fields, hide the keyboard and ask
 * for confirmation in a dialog whose OK button hands off to another listener. The album branch
 * builds a form POST and sends it from a coroutine, and the fallback branch resolves a list cell's
 * item and opens one of its URLs.
 */
package app.viewer

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.compose.newAlbumCoroutine

import app.compose.ReplyClickListener
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.actionsheet.ActionSheetHolder
import app.webview.AppUtilityHandler
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import kotlinx.coroutines.launch
import org.json.JSONException
import tkmv.R
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.compose.ComposeActivityForDiary
import tkmv.compose.ComposeActivityForNewAlbum
import tkmv.model.BbsComment
import tkmv.model.ListItem
import tkmv.model.UrlText
import app.ui.handlers.ItemListAdapter
import app.ui.handlers.FeedAdapter

/**
 * The meaning of first, second and third depends on action. Each branch casts them, so passing the
 * wrong types for a code throws ClassCastException on click, not at construction.
 */
class ClickActionListener(
    @JvmField val first: Any, @JvmField val second: Any,
    @JvmField val third: Any, @JvmField val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // Action 0: a menu item chosen in a sheet goes to onListItemClickLogic with no row
            // view and position -1.
            0 -> {
                val actionSheetHolder = first as ActionSheetHolder
                val viewer = second as MainActivityBase
                val actionMenuItem = third as ListItem
                actionSheetHolder.dismiss()
                viewer.onListItemClickLogic(null, actionMenuItem, -1)
            }

            // Action 1: the item is not passed in. It is looked up in the feed adapter at
            // mLastSelectedContextMenuInfoPosition, which must still be a valid index, and the
            // same position is passed on.
            1 -> {
                val actionSheetHolder = first as ActionSheetHolder
                val viewer = second as ContextMenuHelper
                val rowView = third as View
                actionSheetHolder.dismiss()
                val viewer_ = viewer.activity
                val feedAdapter = (viewer_.findViewById<View>(R.id.list) as RecyclerView)
                    .adapter as FeedAdapter
                val item =
                    feedAdapter.items[viewer_.mLastSelectedContextMenuInfoPosition]
                MyLog.i("** Click by Menu")
                viewer_.onListItemClickLogic(
                    rowView,
                    item,
                    viewer_.mLastSelectedContextMenuInfoPosition,
                )
            }

            2 -> {
                // 詳細画面の表示
                val actionSheetHolder = first as ActionSheetHolder
                // Action 2: opens the detail view with the UrlText's URL and its text.
                val viewer = second as ContextMenuHelper
                val actionMenuItem = third as UrlText
                actionSheetHolder.dismiss()
                val url = actionMenuItem.url
                val text = actionMenuItem.text
                viewer.activity.openDetailView(url, text)
            }

            // Action 3 is the sheet entry built by MenuLongClickListener. After the sheet is
            // dismissed, the long-pressed button view goes to onClickProfileNotice, so the result
            // matches a plain tap on that button.
            3 -> {
                val actionSheetHolder = first as ActionSheetHolder
                val listener = second as MenuLongClickListener
                val vv = third as View
                actionSheetHolder.dismiss()
                listener.viewer.onClickProfileNotice.onClick(vv)
            }

            // Action 4: confirmation for a comment reply. The title is checked before the message,
            // so with both empty only the title toast appears and no dialog opens.
            4 -> {
                val etTitle = first as EditText
                val thisCompat = second as ComposeActivityForCommentReply
                val etMessage = third as EditText

                val pickUpTitle = etTitle.text.toString()
                if (pickUpTitle.isEmpty()) {
                    Toast.makeText(thisCompat, "タイトルを入力してください", Toast.LENGTH_SHORT).show()
                } else {
                    val pickUpText = etMessage.text.toString()
                    if (pickUpText.isEmpty()) {
                        Toast.makeText(thisCompat, "メッセージを入力してください", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // If entry has no sender or displayName, the JSONException is logged and
                        // the preview shows an empty sender line. A null entry throws from !!
                        // instead.
                        var senderName = ""
                        try {
                            senderName = thisCompat.entry!!.getJSONObject("sender").getString("displayName")
                        } catch (e: JSONException) {
                            MyLog.e(e)
                        }
                        // trimIndent drops the blank first and last lines and strips the 4-space
                        // indent, so a sender A becomes A plus two line breaks, leaving an empty
                        // line before the next heading.
                        val pickUpSender = "\n    $senderName\n    \n    \n    ".trimIndent()
                        val pickUpTitle4Disp = "\n    $pickUpTitle\n    \n    \n    ".trimIndent()

                        // showSourceText fills the TextView with the combined preview, and the
                        // ScrollView lets a long message fit inside the dialog.
                        val textview = TextView(thisCompat)
                        thisCompat.showSourceText(
                            textview,
                            "【送信先】\n" + pickUpSender + "【タイトル】\n" + pickUpTitle4Disp + "【本文】\n" + pickUpText,
                            "",
                        )
                        val scrollView = ScrollView(thisCompat)
                        scrollView.addView(textview)

                        // キーボードを隠す
                        val currentFocus = thisCompat.currentFocus
                        // Both flags are tried. HIDE_IMPLICIT_ONLY hides only a keyboard that was
                        // shown implicitly, while HIDE_NOT_ALWAYS also hides an explicitly shown
                        // one unless it was forced. Any failure is only logged, so the dialog
                        // still opens.
                        if (currentFocus != null) {
                            try {
                                val imm =
                                    thisCompat.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(
                                    currentFocus.windowToken,
                                    InputMethodManager.HIDE_IMPLICIT_ONLY,
                                )
                                imm.hideSoftInputFromWindow(
                                    currentFocus.windowToken,
                                    InputMethodManager.HIDE_NOT_ALWAYS,
                                )
                            } catch (e: Throwable) {
                                MyLog.e(e)
                            }
                        }

                        // Nothing is sent here. ReplyClickListener gets the checked title and text
                        // and acts only on OK, and キャンセル just closes the dialog.
                        AlertDialog.Builder(thisCompat)
                            .setTitle("返信してもよろしいですか？")
                            .setView(scrollView)
                            .setPositiveButton(
                                "OK",
                                ReplyClickListener(
                                    thisCompat,
                                    pickUpTitle,
                                    pickUpText,
                                    0,
                                ),
                            )
                            .setNeutralButton("キャンセル", null)
                            .show()
                    }
                }
            }

            // Action 5: diary confirmation, which checks the title and then the body in the same
            // way as action 4.
            5 -> {
                val etTitle = first as EditText
                val compatActivityForDiary = second as ComposeActivityForDiary
                val etContent = third as EditText

                val diaryTitle = etTitle.text.toString()

                if (diaryTitle.isEmpty()) {
                    Toast.makeText(
                        compatActivityForDiary,
                        "タイトルを入力してください",
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    val diaryText = etContent.text.toString()
                    if (diaryText.isEmpty()) {
                        Toast.makeText(
                            compatActivityForDiary,
                            "本文を入力してください",
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        // The draft and the last submission are saved before the dialog opens,
                        // whether or not the user then confirms.
                        compatActivityForDiary.saveDraft()
                        compatActivityForDiary.saveLastSubmit()

                        // 確認ダイアログ表示
                        val textView = TextView(compatActivityForDiary)
                        // Only the body is previewed; the title does not appear in the dialog.
                        compatActivityForDiary.showSourceText(textView, diaryText, "")
                        val scrollView = ScrollView(compatActivityForDiary)
                        scrollView.addView(textView)

                        // キーボードを隠す
                        val currentFocus = compatActivityForDiary.currentFocus
                        if (currentFocus != null) {
                            try {
                                val imm =
                                    compatActivityForDiary.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(
                                    currentFocus.windowToken,
                                    InputMethodManager.HIDE_IMPLICIT_ONLY,
                                )
                                imm.hideSoftInputFromWindow(
                                    currentFocus.windowToken,
                                    InputMethodManager.HIDE_NOT_ALWAYS,
                                )
                            } catch (e: Throwable) {
                                MyLog.e(e)
                            }
                        }

                        // The OK handler receives the body text, so any posting happens there, not
                        // in this branch.
                        AlertDialog.Builder(compatActivityForDiary)
                            .setTitle("日記を投稿してもよろしいですか？")
                            .setView(scrollView)
                            .setPositiveButton(
                                "OK",
                                DialogClickListener2(
                                    compatActivityForDiary,
                                    6,
                                    diaryText,
                                ),
                            )
                            .setNeutralButton("キャンセル", null)
                            .show()
                    }
                }
            }

            // Action 6 creates an album directly, with no confirmation dialog. The title and then
            // the description must be non-empty.
            6 -> {
                val mAlbumName = first as EditText
                val compatActivityForNewAlbum = second as ComposeActivityForNewAlbum
                val mAlbumDescription = third as EditText

                val albumName = mAlbumName.text.toString()
                if (albumName.isEmpty()) {
                    Toast.makeText(
                        compatActivityForNewAlbum,
                        "タイトルを入力してください",
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    val description = mAlbumDescription.text.toString()
                    if (description.isEmpty()) {
                        Toast.makeText(
                            compatActivityForNewAlbum,
                            "説明を入力してください",
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        // The progress dialog opens before the request is built, and nothing in
                        // this branch closes it.
                        compatActivityForNewAlbum.getProgressDialog().show(
                            compatActivityForNewAlbum,
                            "Sending...",
                        )

                        MyLog.d("add album start")

                        // 入力値を取得する
                        val pickUpTitle = (compatActivityForNewAlbum.findViewById<View>(
                            R.id.title_input,
                        ) as EditText).text.toString()
                        val pickUpText = (compatActivityForNewAlbum.findViewById<View>(
                            R.id.body_input,
                        ) as EditText).text.toString()
                        MyLog.d("input text : title[$pickUpTitle], description[$pickUpText]")

                        val openSetting =
                            (compatActivityForNewAlbum.findViewById<View>(R.id.spinner_privacy_info) as Spinner)
                                .selectedItemPosition
                        // A spinner position outside spinnerItems, past the end or -1 for an empty
                        // spinner, falls back to "self". With 3 items, position 3 sends "self".
                        val fixedCloseSetting =
                            if (openSetting >= 0 && openSetting < compatActivityForNewAlbum.spinnerItems.size) {
                                compatActivityForNewAlbum.spinnerItems[openSetting].tag
                            } else {
                                "self"
                            }

                        // Writes the title and description, one per line after trimIndent, to
                        // internal storage under a name built from the %s pattern.
                        IOUtil.dumpFileToInternalStorageWithDate(
                            compatActivityForNewAlbum.applicationContext,
                            "add_album_%s.txt",
                            "\n     $pickUpTitle\n     $pickUpText\n     ".trimIndent(),
                        )

                        // The draft and the last submission are saved before sending, so they are
                        // kept even if the request later fails.
                        compatActivityForNewAlbum.saveDraft()
                        compatActivityForNewAlbum.saveLastSubmit()

                        // 投稿する
                        val client = MixiApiClient(
                            "https://api.mixi-platform.com/2/photo/albums/@me/@self",
                            HttpMethod.Post,
                            AppUtilityHandler(11),
                            compatActivityForNewAlbum.config,
                        )
                        // These form fields become the request body, and visibility carries the
                        // spinner item's tag or self.
                        val params = HashMap<String, String>()
                        params["title"] = pickUpTitle
                        params["description"] = pickUpText
                        params["visibility"] = fixedCloseSetting

                        // access_key が設定されている場合は付与する
                        if (fixedCloseSetting == "access_key") {
                            // The access key is taken from the activity's albumName, not from the
                            // title typed above.
                            params["accessKey"] = compatActivityForNewAlbum.albumName
                        }

                        client.getRequest().setFormBody(params)

                        // newAlbumCoroutine runs in the activity's lifecycleScope, so it is
                        // cancelled if the activity is destroyed before it finishes.
                        compatActivityForNewAlbum.lifecycleScope.launch {
                            newAlbumCoroutine(client, compatActivityForNewAlbum)

                        }
                    }
                }
            }

            // Action 7: opens the list item's URL in the detail view with a fixed profile-check
            // title.
            7 -> {
                val actionSheetHolder = first as ActionSheetHolder
                val viewer = second as ContextMenuHelper
                val listItem = third as ListItem
                actionSheetHolder.dismiss()
                val url = listItem.url
                viewer.activity.openDetailView(url, "プロフィールの確認")
            }

            else -> {
                // Any other action code: first is the cell adapter, second is the clicked view and
                // third is its ViewHolder.
                val adapter = first as ItemListAdapter
                val recyclerView = second as View
                val viewHolder = third as RecyclerView.ViewHolder

                // ルート要素を取得
                var rootView: View = recyclerView
                // Climbs the parents until it reaches a view with id cell_item_ll_root or a parent
                // that is not a View. The view found only confirms that the click came from inside
                // a cell.
                while (rootView.id != R.id.cell_item_ll_root && rootView.parent is View) {
                    rootView = rootView.parent as View
                }

                if (rootView.id != R.id.cell_item_ll_root) {
                    MyLog.ww("but root view not found")
                    return
                }

                val clickedPosition = viewHolder.bindingAdapterPosition
                MyLog.ii("clicked[$clickedPosition]")
                // NO_POSITION means the holder has no adapter position at the moment, for example
                // while it is being removed. The click is dropped rather than reading items at -1.
                if (clickedPosition == RecyclerView.NO_POSITION) return
                val targetItem = adapter.items[clickedPosition]

                // The clicked view's id picks which of the item's URLs opens; any other id does
                // nothing.
                when (recyclerView.id) {
                    R.id.txtCommentReplyLaunch -> {
                        adapter.openImageViewer(targetItem.replyUrl)
                    }

                    R.id.txtCommentReportLaunch -> {
                        adapter.openImageViewer(targetItem.reportUrl)
                    }

                    R.id.txtCommentEditLaunch -> {
                        adapter.openImageViewer(targetItem.editUrl)
                    }
                }
            }
        }
    }
}
