/*
 * Dispatches a view click on kind and casts the two constructor values to the types that branch
 * needs. Inside each branch the local names are swapped: the local owner comes from this.target
 * and the local target from this.owner. Kinds 1 to 3 read a compose activity's text field, ignore
 * empty input, hide the soft keyboard and then either confirm in an AlertDialog or skip the
 * dialog. In those cases the dialog buttons hand off to ReplyClickListener,
 * CommunityCommentClickListener or DialogClickHandler. The other kinds return picker or comment
 * results to the calling activity, forward RecyclerView positions to adapter callbacks, collect
 * emoji selections, or dismiss a dialog and reload. A kind paired with mismatched objects fails
 * with ClassCastException on the click.
 */
package app.viewer

import app.elnetia.AlbumListAdapter
import app.elnetia.AlbumRowHolder
import app.elnetia.CommentListAdapter
import app.elnetia.CommentRowHolder
import app.compose.CommunityCommentClickListener
import app.compose.GalleryImageAdapter
import app.compose.ReplyClickListener
import app.detail.AdDialogHelper
import emojipicker.EmojiAdapter
import emojipicker.ViewHolder
import app.handlers.DispatchRunnable
import app.image.ListItemViewHolder
import app.actionsheet.ActionSheetHolder
import emoji.BodyTextConverter
import app.ui.handlers.FeedAdapter
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.GridView
import android.widget.ScrollView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.compose.ComposeActivityForCommunityComment
import tkmv.compose.ComposeActivityForVoiceReply
import tkmv.compose.GalleryImagePicker
import tkmv.compose.PhotoCommentActivity
import java.util.ArrayList

class MultiClickListener(val target: Any, val kind: Int, val owner: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // The action sheet is closed before the dialog opens, and only the positive button
                // acts, through DialogClickListener kind 0; the dialog's Context is the viewer
                // held by the MenuLongClickListener.
                val owner = this.target as ActionSheetHolder
                val target = this.owner as MenuLongClickListener
                owner.dismiss()
                val builder = AlertDialog.Builder(target.viewer)
                builder.setTitle("通知形式変更確認")
                builder.setMessage(
                    "通知エリアを文字で表示するように変更します。よろしいですか？\n設定画面から元に戻すことができます。",
                )
                builder.setPositiveButton("変更する", DialogClickListener(0, target))
                builder.setNegativeButton("キャンセル", null as DialogInterface.OnClickListener?)
                builder.show()
                return
            }

            1 -> {
                val owner = this.target as EditText
                val target = this.owner as ComposeActivityForCommentReply
                val inputText = owner.getText().toString()
                // An empty field does nothing: there is no save and no dialog.
                if (inputText.length == 0) {
                    return
                }
                // saveLastSubmit runs before the user confirms, so it still happens if the dialog
                // is later cancelled.
                target.saveLastSubmit()
                MyLog.i("input text : body[$inputText]")
                val convertBodyTextForMixiSpecific: String =
                    BodyTextConverter.convert(inputText)
                MyLog.i("input text : body[$convertBodyTextForMixiSpecific]")
                val view = TextView(target)
                target.showSourceText(view, inputText, "")
                val scrollView = ScrollView(target)
                scrollView.addView(view)
                val activity: Activity = target
                // Hiding the keyboard needs a focused view's window token, so nothing is tried
                // without focus. The two calls pass different hide flags, and any failure is only
                // logged so the confirmation dialog still opens.
                val focus = activity.currentFocus
                if (focus != null) {
                    try {
                        val s = activity.getSystemService("input_method") as InputMethodManager
                        s.hideSoftInputFromWindow(focus.getWindowToken(), 1)
                        s.hideSoftInputFromWindow(focus.getWindowToken(), 2)
                    } catch (th: Throwable) {
                        MyLog.e(th)
                    }
                }
                AlertDialog.Builder(activity)
                    .setTitle("コメントしてもよろしいですか？").setView(scrollView as View?)
                    .setPositiveButton(
                        "OK",
                        ReplyClickListener(
                            target,
                            inputText,
                            convertBodyTextForMixiSpecific,
                            1,
                        ),
                    )
                    .setNeutralButton(
                        "キャンセル",
                        null as DialogInterface.OnClickListener?,
                    )
                    .show()
                return
            }

            2 -> {
                val owner = this.target as EditText
                val target = this.owner as ComposeActivityForCommunityComment
                val inputText = owner.getText().toString()
                if (inputText.length == 0) {
                    return
                }
                val activity: Activity = target
                val focus = activity.currentFocus
                if (focus != null) {
                    try {
                        val s = activity.getSystemService("input_method") as InputMethodManager
                        // The keyboard is hidden before the community id is read, so this happens
                        // whether the comment is posted at once or a confirmation follows.
                        s.hideSoftInputFromWindow(focus.getWindowToken(), 1)
                        s.hideSoftInputFromWindow(focus.getWindowToken(), 2)
                    } catch (th: Throwable) {
                        MyLog.e(th)
                    }
                }

                // 今回の書き込み先コミュIDを取得する
                var communityId: String? = null
                // A null or empty form action falls back to scraping the community link out of
                // responseHtml.
                val path1 = target.formAction ?: ""
                if (path1.length > 0) {
                    // The form action's parameters decide the id, and comm_id wins over
                    // community_id; for example, a form action ending in "?comm_id=42" gives "42".
                    val params = TkUtil.getParamsFromUrl(path1)
                    if (params.containsKey("comm_id")) {
                        communityId = params.get("comm_id")
                    } else {
                        communityId = params.get("community_id")
                    }
                } else {
                    // The capture is the text after "id=" in the link of the first list item with
                    // class "top" in the stored page HTML.
                    communityId =
                        StringUtil.extractMatchString(
                            "<li class=\"top\"><a href=\".+?id=(.+?)\"",
                            target.responseHtml,
                        )
                }
                MyLog.dd("communityId[$communityId]")

                // TkMixiViewerコミュ以外なら即投稿
                if (!listOf(*ComposeActivityForCommunityComment.Companion.communityIds).contains(communityId) ||
                    inputText.contains("/GPU[")
                ) {
                    ComposeActivityForCommunityComment.submitComment(target, inputText)
                    return
                }

                // TkMixiViewerコミュ投稿時は確認
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("TkMixiViewerコミュニティ投稿確認")
                builder.setMessage(
                    "TkMixiViewerコミュニティへの投稿時には「バージョン情報」が必要です。\n" +
                        "「バージョン情報」を自動入力して投稿してよろしいですか？\n\n" +
                        "「入力する」：末尾に入力して投稿します。\n" +
                        "「無視する」：自動入力せずに投稿します。\n",
                )
                // Both buttons pass the raw input. The last argument picks, inside
                // CommunityCommentClickListener, between appending the version info (0) and
                // posting as is (1), as the message text describes.
                builder.setPositiveButton("入力する", CommunityCommentClickListener(target, inputText, 0))
                builder.setNeutralButton("無視する", CommunityCommentClickListener(target, inputText, 1))
                builder.setNegativeButton("キャンセル", null as DialogInterface.OnClickListener?)
                builder.show()
                return
            }

            3 -> {
                val owner = this.target as EditText
                val target = this.owner as ComposeActivityForVoiceReply
                val inputText = owner.getText().toString()
                if (inputText.length == 0) {
                    return
                }
                target.saveLastSubmit()
                MyLog.i("input text : body[$inputText]")
                val convertBodyTextForMixiSpecific: String =
                    BodyTextConverter.convert(inputText)
                MyLog.i("input text : body[$convertBodyTextForMixiSpecific]")
                // The runnable carries the converted text and is built before the preference
                // check, so the direct path and the dialog's OK button share the same instance.
                val s =
                    DispatchRunnable(target, 15, convertBodyTextForMixiSpecific)
                // PostVoiceConfirmDialog defaults to true; only an explicit false skips the dialog
                // and goes straight to confirmCarrierEmoji with the raw text and the runnable.
                if (!PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
                        .getBoolean("PostVoiceConfirmDialog", true)
                ) {
                    target.confirmCarrierEmoji(inputText, s)
                    return
                }
                val view = TextView(target)
                target.showSourceText(view, inputText, "")
                val scrollView = ScrollView(target)
                scrollView.addView(view)
                val activity: Activity = target
                val focus = activity.currentFocus
                if (focus != null) {
                    try {
                        val s2 = activity.getSystemService("input_method") as InputMethodManager
                        s2.hideSoftInputFromWindow(focus.getWindowToken(), 1)
                        s2.hideSoftInputFromWindow(focus.getWindowToken(), 2)
                    } catch (th: Throwable) {
                        MyLog.e(th)
                    }
                }
                AlertDialog.Builder(activity)
                    .setTitle("コメントしてもよろしいですか？").setView(scrollView as View?)
                    .setPositiveButton(
                        "OK",
                        DialogClickHandler(target, inputText, s, 4),
                    )
                    .setNeutralButton(
                        "キャンセル",
                        null as DialogInterface.OnClickListener?,
                    )
                    .show()
                return
            }

            4 -> {
                val owner = this.target as GridView
                val target = this.owner as GalleryImagePicker
                // Selected ids are used in their stored order as indices into uris; for example,
                // ids [3, 0] give uris[3] and then uris[0]. An empty selection still finishes with
                // result -1 (RESULT_OK) and an empty list.
                val arrayList = ArrayList<String>()
                val adapter = owner.getAdapter() as GalleryImageAdapter
                val selectedIds = adapter.selectedIds
                val size = selectedIds.size
                var i = 0
                while (i < size) {
                    val i2 = selectedIds.get(i).toInt()
                    arrayList.add((adapter.uris.get(i2)).toString())
                    MyLog.d(" index[" + i2 + "]: uri[" + adapter.uris.get(i2))
                    i++
                }
                val intent = Intent()
                intent.putStringArrayListExtra("SELECTED_URI_LIST", arrayList)
                target.setResult(-1, intent)
                target.finish()
                return
            }

            5 -> {
                val owner = this.target as EditText
                val target = this.owner as PhotoCommentActivity
                val comment = owner.getText().toString()
                MyLog.dd("comment[$comment]")
                val intent2 = Intent()
                // The comment goes back under the TEXT extra with RESULT_OK even when it is empty.
                intent2.putExtra("TEXT", comment)
                target.setResult(-1, intent2)
                target.finish()
                return
            }

            6 -> {
                val owner = this.target as AlbumListAdapter
                val target = this.owner as AlbumRowHolder
                // The adapter position is forwarded unchanged to the adapter's listener, the same as in
                // kind 7 and the default branch.
                val position = target.bindingAdapterPosition
                owner.listener.invoke(position)
                return
            }

            7 -> {
                val owner = this.target as CommentListAdapter
                val target = this.owner as CommentRowHolder
                // As in kind 6, the position goes to the listener without a NO_POSITION check.
                val position = target.bindingAdapterPosition
                owner.listener.invoke(position)
                return
            }

            8 -> {
                val owner = this.target as ViewHolder
                val target = this.owner as EmojiAdapter
                val intValue = owner.bindingAdapterPosition
                // A holder that is no longer bound reports NO_POSITION, which cannot index
                // mEmojiNumbers, so the tap is dropped before any lookup.
                if (intValue == RecyclerView.NO_POSITION) return
                val num = target.mEmojiNumbers[intValue]
                target.logger.d("pos[$intValue], emojiNo[$num]")
                val picker = target.picker
                // At most 8 selections are kept; taps after the eighth are only logged, and the
                // selected view is not updated.
                if (picker.selectedPositions.size < 8) {
                    picker.selectedPositions.add(intValue)
                    picker.updateSelectedView()
                }
                return
            }

            9 -> {
                val owner = this.target as Dialog
                val target = this.owner as AdDialogHelper
                // The dialog is dismissed first, then the helper's activity reloads.
                owner.dismiss()
                target.activity.doReload()
                return
            }

            else -> {
                val owner = this.target as FeedAdapter
                val target = this.owner as ListItemViewHolder
                val position = target.bindingAdapterPosition
                // This is the same NO_POSITION guard as kind 8. clickListener must be set before
                // any click, since !! throws when it is null.
                if (position == RecyclerView.NO_POSITION) return
                owner.clickListener!!.invoke(position)
                return
            }
        }
    }
}
