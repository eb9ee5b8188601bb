/*
 * Dispatches one-argument callbacks whose behaviour is fixed by an integer mode given at
 * construction; `target` and `payload` are untyped and cast, per mode, to the activity, view or
 * data that branch needs. `invoke` routes the argument by mode: fetch results go to
 * `dispatchResult`, Boolean outcomes go to `dispatchDone`, and list positions go to
 * `dispatchClick`, while mode 9's response text is handled inline. The branches finish a
 * detail-page reload or retry an interrupted post, restart or abandon a failed download, and
 * return composed text as an activity result. Others post event and enquete comments together with
 * the form's hidden fields, or react to taps on list items. Pairing a mode with a target, payload
 * or argument of the wrong type fails with a ClassCastException at the cast.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.viewer.MainActivityBase
import app.viewer.util.ViewerUtils
import app.detail.AdDialogHelper
import app.compose.CommunityCommentResultHandler
import app.fetch.FetchResult
import app.fetch.FetchResultType
import app.fetch.RequestMethod
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import kotlin.jvm.internal.Lambda
import org.jsoup.Jsoup
import app.elnetia.CommentListAdapter
import app.ui.handlers.FeedAdapter
import app.ui.handlers.PageLoadCallback
import app.ui.handlers.ReloadMode
import app.keymap.AppSetupUtils
import emoji.BodyTextConverter
import tkmv.R
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.compose.ComposeActivityForCommunityComment
import tkmv.compose.ComposeActivityForVoiceReply
import tkmv.compose.PhotoCommentActivity
import tkmv.compose.PhotoUploadActivity
import tkmv.parser.MZ3ParserUtil
import tkmv.ui.DetailActivity
import tkmv.ui.MultiSelectActivity
import tkmv.ui.MyRecyclerView
import tkmv.ui.TopicViewerBaseActivity

/**
 * Extends `Lambda` with arity 1 and also implements `(Any?) -> Unit`, so one instance can be
 * passed wherever a single-argument Kotlin callback is expected. The three fields are fixed at
 * construction and read by every dispatch method.
 */
class ActionCallback(
    @JvmField val target: Any?,
    @JvmField val mode: Int,
    @JvmField val payload: Any?,
) : Lambda<Unit>(1), (Any?) -> Unit {
    /**
     * Mode 10 handles the outcome of a detail-page download. Every other mode that reaches here
     * (11 via `invoke`) only logs the result type and forwards the response text, headers, URL and
     * type to the `PageLoadCallback` held in `payload`.
     */
    fun dispatchResult(it: FetchResult) {
        when (mode) {
            10 -> {
                val detailActivity = target as DetailActivity
                // Any result type other than SUCCESS skips the login check and all reload handling
                // and calls `sendComment` instead.
                if (it.type == FetchResultType.SUCCESS) {
                    detailActivity.finishLoading()

                    detailActivity.setSupportProgressBarVisibility(false)

                    val text = it.responseText

                    // login check
                    if (ViewerUtils.isMixiLoginSucceeded(text, "DetailActivity")) {
                        // succeeded.
                        detailActivity.getLogger().ii("download finished: [" + (payload as ReloadMode) + "]")
                        // `payload` must be a `ReloadMode` here, because the cast in the log line
                        // above would already throw otherwise.
                        when (payload) {
                            // FullReload and Refresh apply the HTML the same way; they differ only
                            // in whether success is shown as a toast or only logged.
                            ReloadMode.FullReload -> if (DetailActivity.applyReloadedHtml(detailActivity, text)) {
                                Toast.makeText(detailActivity, "リロードしました", Toast.LENGTH_SHORT).show()
                            }

                            ReloadMode.Refresh -> if (DetailActivity.applyReloadedHtml(detailActivity, text)) {
                                detailActivity.getLogger().dd("リロード成功")
                            }

                            // Stores the fresh response before retrying, so the retried post works
                            // from the reloaded page. The choice is made by `pageType` ordinal (1
                            // diary comment, 2 log only, 3 voice reply), so reordering that enum
                            // changes which retry runs.
                            ReloadMode.RetryDiaryComment -> {
                                detailActivity.responseText = text
                                // 中断した投稿をページ種別ごとにリトライする
                                when (detailActivity.pageType.ordinal) {
                                    1 -> {
                                        detailActivity.getLogger().ii("start retry to post diary comment")
                                        // Resends using the text and target URL the diary poster
                                        // still holds from the interrupted attempt.
                                        detailActivity.diaryCommentPoster().postDiaryComment(
                                            detailActivity.diaryCommentPoster().commentText,
                                            detailActivity.diaryCommentPoster().commentTargetUrl
                                        )
                                    }

                                    2 -> {
                                        // The voice helper keeps no like request to send again.
                                        detailActivity.getLogger().ii("start retry to post voice iine")
                                    }

                                    3 -> {
                                        detailActivity.getLogger().ii("start retry to post voice reply")
                                        // Resends using the comment, referer and photo path the
                                        // voice poster kept from the first attempt.
                                        detailActivity.voicePoster().sendVoiceReply(
                                            detailActivity.voicePoster().defaultComment,
                                            detailActivity.voicePoster().replyReferer,
                                            detailActivity.voicePoster().photoFilePath
                                        )
                                    }

                                    else -> {}
                                }
                            }

                            // The raw HTML is converted for display and rendered into the current
                            // URL with -1 as the first argument. The title is taken from the
                            // response only when no page title is set yet, whether null or "".
                            ReloadMode.ChangePage_BeforePostComment -> {
                                detailActivity.responseText = text

                                // リロードした rawHtml を渡す
                                val html = detailActivity.convertToViewHtml(text)
                                val currentUrl = detailActivity.currentUrl
                                DetailActivity.loadRenderedHtml(
                                    -1, html, currentUrl, detailActivity
                                )

                                Toast.makeText(detailActivity, "ロードしました", Toast.LENGTH_SHORT).show()

                                // update title
                                if (detailActivity.mMixiPageTitle == null || detailActivity.mMixiPageTitle == "") {
                                    detailActivity.setActionBarTitle(MZ3ParserUtil.getTitleWithoutMixi(detailActivity.responseText))
                                }
                            }

                            else -> {}
                        }
                    } else {
                        // login failed.
                        Toast.makeText(
                            detailActivity, "ログインに失敗しました。メールアドレスとパスワードを確認してください。", Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    detailActivity.sendComment()
                }
            }

            else -> {
                // Cast to `DetailActivity` only to reach its logger; the page result itself goes
                // to the payload callback.
                val activity = target as DetailActivity
                activity.getLogger().ii("execPost, onFinish: type[" + it.type + "]")
                (payload as PageLoadCallback).onPageLoaded(it.responseText, it.headersText, it.requestUrl, it.type)
            }

        }
    }


    /**
     * Receives a Boolean outcome; apart from mode 3, a false value makes every branch do nothing.
     */
    fun dispatchDone(it: Boolean) {
        when (mode) {
            // A false outcome removes the saved cookie entry from the "TkViewer" preferences
            // before the login-failed dialog is shown with the `FetchResult` carried in `payload`.
            // `apply` writes asynchronously, so the dialog does not wait for the removal.
            3 -> if (!it) {
                val context = MyContext.getContext()
                val sp: SharedPreferences = context.getSharedPreferences("TkViewer", Context.MODE_PRIVATE)
                val editor = sp.edit()
                editor.remove("mixi_cookies")
                editor.apply()

                val activity = target as MainActivityBase
                activity.showLoginFailedDialog(payload as FetchResult)
            } else {
                val activity = target as MainActivityBase
                // The retry counter rises after each re-download is started. This code sets no
                // upper bound on it. The failed load left the networking flag set; cleared so the
                // re-download starts.
                activity.mNetworking = false
                activity.doDownloadByThread(activity.mHttpRequestData)
                activity.mRetryCount++
            }

            // Returns the composed text and the activity's recipient id to the caller as
            // RESULT_OK, then closes the screen.
            5 -> if (it) {
                val activity = target as ComposeActivityForCommentReply
                val params = payload as String

                val intent = Intent()
                intent.putExtra("TEXT", params)
                intent.putExtra("RECIPIENT_ID", activity.recipientId)
                activity.setResult(Activity.RESULT_OK, intent)

                activity.finish()
            }

            // `mCommentType` 8 posts an event comment and 9 posts an enquete comment, each built
            // here from the held page HTML. Type 2 and every other type hand the text to
            // `submitComment`.
            6 -> if (it) {
                val context = target as ComposeActivityForCommunityComment

                if (context.mCommentType == 8) {
                    // イベントコメント
                    val commentText = payload as String
                    // The progress dialog is opened before any checks; on this path it is closed
                    // here only when the form URL is missing.
                    context.getProgressDialog().show(context, "Sending...")

                    MyLog.d("Event comment start")
                    MyLog.i("input text : body[" + commentText + "]")

                    // The converted body, not the typed text, is what gets dumped and posted as
                    // the "comment" parameter.
                    val postBody = BodyTextConverter.convert(commentText)

                    MyLog.i("input text : body[" + postBody + "]")

                    // Writes the converted body and the current page HTML to internal storage
                    // before the post is attempted.
                    IOUtil.dumpFileToInternalStorageWithDate(context.applicationContext, context.getDraftKey() + "%s.txt", postBody)

                    IOUtil.dumpFileToInternalStorageWithDate(context.applicationContext, "response.html", context.responseHtml)


                    // 書き込み先URL取得
                    val urlStr = StringUtil.extractMatchString(
                        "<form name=\"event_comment_form\".+?action=\"(.+?)\"",
                        context.responseHtml
                    )

                    if ("" == urlStr) {
                        context.getProgressDialog().close()

                        // ERROR
                        Toast.makeText(context, "書き込み先URLが不明のため書き込みができません。ブラウザからお試しください。", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Relative actions are made absolute on the https host. For example "/a/b"
                        // becomes host + "/a/b", and "a/b" becomes host + "/" + "a/b"; values
                        // already starting with http: or https: are kept as they are.
                        var urlStrEx: String = urlStr ?: ""
                        if (urlStr != null && !urlStrEx.startsWith("http:") && !urlStrEx.startsWith("https:")) {
                            if (urlStrEx.startsWith("/")) {
                                urlStrEx = "https://mixi.jp$urlStrEx"
                            } else {
                                urlStrEx = "https://mixi.jp/$urlStrEx"
                            }
                        }


                        // 書き込みパラメータセット
                        val params = HashMap<String, String>()
                        // "comment" is set first, so a hidden input of the same name found below
                        // would overwrite it.
                        params["comment"] = postBody!!


                        // ---------------  hidden tagを自動追加して、他の項目もPOSTする为に解析
                        try {
                            // Copies every hidden input of the comment form into the parameters. A
                            // parse or select error is logged and the post still goes ahead with
                            // the parameters gathered so far.
                            for (e in Jsoup.parse(context.responseHtml!!)
                                .select("form[name=event_comment_form] input[type=hidden]")) {
                                val hiddenName = e.attr("name")
                                val hiddenValue = e.attr("value")
                                MyLog.d(" form hidden : [$hiddenName]=[$hiddenValue]")

                                params[hiddenName] = hiddenValue
                            }
                        } catch (e: Exception) {
                            MyLog.e(e)
                        }

                        // Draft and last-submit state are saved before the request goes out. The
                        // result handler is created with 2 for event comments here and with 1 for
                        // enquete comments at 304.
                        context.saveDraft()
                        context.saveLastSubmit()
                        context.postRequest(urlStrEx, params, RequestMethod.NO) { CommunityCommentResultHandler(context, 2).invoke(it) }
                    }
                } else if (context.mCommentType == 9) {
                    // エンクエートコメント
                    val commentText = payload as String
                    context.getProgressDialog().show(context, "Sending...")

                    MyLog.d("Enquete comment start")
                    MyLog.i("input text : body[" + commentText + "]")

                    val postBody = BodyTextConverter.convert(commentText)

                    MyLog.i("input text : body[" + postBody + "]")

                    IOUtil.dumpFileToInternalStorageWithDate(context.applicationContext, context.getDraftKey() + "%s.txt", postBody)

                    IOUtil.dumpFileToInternalStorageWithDate(context.applicationContext, "response.html", context.responseHtml)


                    // 書き込み先URL取得
                    val urlStr = StringUtil.extractMatchString(
                        "<form name=\"enquete_comment_form\" action=\"(.+?)\"",
                        context.responseHtml
                    )

                    // Unlike the event branch, both null and empty match results stop the post
                    // here.
                    if (StringUtil.isEmpty(urlStr)) {
                        context.getProgressDialog().close()

                        // ERROR
                        Toast.makeText(context, "書き込み先URLが不明のため書き込みができません。ブラウザからお試しください。", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        var urlStrEx: String = urlStr ?: ""
                        if (urlStr != null && !urlStrEx.startsWith("http:") && !urlStrEx.startsWith("https:")) {
                            if (urlStrEx.startsWith("/")) {
                                urlStrEx = "https://mixi.jp$urlStrEx"
                            } else {
                                urlStrEx = "https://mixi.jp/$urlStrEx"
                            }
                        }


                        // 書き込みパラメータセット
                        val params = HashMap<String, String>()
                        params["comment"] = postBody!!


                        // ---------------  hidden tagを自動追加して、他の項目もPOSTする为に解析
                        try {
                            for (e in Jsoup.parse(context.responseHtml!!)
                                .select("form[name=enquete_comment_form] input[type=hidden]")) {
                                val hiddenName = e.attr("name")
                                val hiddenValue = e.attr("value")
                                MyLog.d(" form hidden : [$hiddenName]=[$hiddenValue]")

                                params[hiddenName] = hiddenValue
                            }
                        } catch (e: Exception) {
                            MyLog.e(e)
                        }

                        context.saveDraft()
                        context.saveLastSubmit()
                        context.postRequest(urlStrEx, params, RequestMethod.NO) { CommunityCommentResultHandler(context, 1).invoke(it) }
                    }
                } else if (context.mCommentType == 2) {
                    // Type 2 and the fallback branch make the same call.
                    ComposeActivityForCommunityComment.submitComment(context, payload as String)
                } else {
                    ComposeActivityForCommunityComment.submitComment(context, payload as String)
                }
            }

            // Same as mode 5, plus a photo path when the first photo slot is selected.
            7 -> if (it) {
                val activity = target as ComposeActivityForVoiceReply
                val params = payload as String

                val intent = Intent()
                intent.putExtra("TEXT", params)
                intent.putExtra("RECIPIENT_ID", activity.recipientId)

                if (activity.photoState.photo1Selected) {
                    // 画像が指定された場合は写真ファイルの保存先を設定しておく
                    val photoFilePath = activity.filesDir.absolutePath + "/photo1.jpg"
                    intent.putExtra("PHOTO_FILE_PATH", photoFilePath)
                }

                activity.setResult(Activity.RESULT_OK, intent)

                activity.finish()
            }

            else -> {
                // On true, clears `loading` before calling `downloadTopic` again with the failed
                // result's request URL.
                if (it) {
                    val baseActivity = target as TopicViewerBaseActivity
                    baseActivity.loading = false

                    val result = payload as FetchResult
                    baseActivity.downloadTopic(result.requestUrl)
                }
            }
        }
    }

    /**
     * Routing by mode: 4, 8 and 12 go to dispatchClick, 10 and 11 to
     * dispatchResult, and 9 is handled inline. 3, 5, 6, 7 and any unlisted mode go to
     * dispatchDone, so an unlisted mode must be given a Boolean.
     */
    override fun invoke(p1: Any?) {
        when (mode) {
            3 -> dispatchDone(p1 as Boolean)
            4 -> dispatchClick((p1 as Number).toInt())
            5 -> dispatchDone(p1 as Boolean)
            6 -> dispatchDone(p1 as Boolean)
            7 -> dispatchDone(p1 as Boolean)
            8 -> dispatchClick((p1 as Number).toInt())
            // The post counts as successful only when the response text is non-null and contains
            // the substring "id" in double quotes. Either outcome clears the networking flag first
            // and ends with a reload.
            9 -> {
                val text = p1 as String?
                MyLog.i("onPostEnd[$text]")
                val dialogHelper = target as AdDialogHelper
                val base = dialogHelper.activity
                base.setMNetworking(false)
                if (text != null && text.contains("\"id\"")) {
                    Toast.makeText(
                        base, "公開範囲を" + (payload as String) + "に変更しました", Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        base, "公開範囲の変更に失敗しました。しばらく時間をあけて再度お試しください", Toast.LENGTH_LONG
                    ).show()
                }
                // The download toast is disabled before reloading, so only the visibility-change
                // toast above is shown.
                base.setMDisableDownloadToast(true)
                base.doReload()
            }

            10 -> dispatchResult(p1 as FetchResult)
            11 -> dispatchResult(p1 as FetchResult)
            12 -> dispatchClick((p1 as Number).toInt())
            else -> dispatchDone(p1 as Boolean)
        }
    }

    /**
     * `it` is an adapter position; every branch reads `adapter.items[it]`, so a position outside
     * the list throws.
     */
    fun dispatchClick(it: Int) {
        when (mode) {
            // In top-menu move mode the tap only moves the menu. Otherwise it is ignored while a
            // multi-touch zoom is active.
            4 -> {
                val recyclerView = target as MyRecyclerView

                val adapter = recyclerView.adapter as FeedAdapter
                val activity = payload as MainActivityBase
                activity.getLogger().i("** OnClick at [$it]")
                val item = adapter.items[it]

                if (activity.mTopMenuMoveMode) {
                    activity.moveTopMenu(it)
                } else if (!activity.getMMultiTouchZooming()) {
                    // `findViewByPosition` returns null when that row is not laid out, so the
                    // click logic can receive a null view.
                    activity.onListItemClickLogic(
                        (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(it), item, it
                    )
                }
            }

            // Only positions below the number of selected photos open the comment screen;
            // `uploadProgress` records which photo is being edited.
            8 -> {
                MyLog.i("** OnClick at [$it]")
                val recyclerView = target as RecyclerView
                val adapter = recyclerView.adapter as CommentListAdapter
                val item = adapter.items[it]

                val activity = payload as PhotoUploadActivity
                // `selectedPhotos` must be non-null here, because the `!!` throws otherwise.
                if (it < activity.selectedPhotos!!.size) {
                    activity.uploadProgress = it

                    // 選択された写真のコメント入力画面に移動する
                    val intent = Intent(activity, PhotoCommentActivity::class.java)
                    // The upload list keeps each photo's comment in its title.
                    intent.putExtra("BODY", item.title)
                    intent.putExtra(
                        "IMAGE_FILE_PATH", AppSetupUtils.getFilePath(
                            activity, activity.selectedPhotos!![it]
                        )
                    )
                    // Launched with null options; the photo's current title text is sent as the
                    // starting "BODY".
                    activity.commentLauncher.launch(intent, null)

                }
            }

            else -> {
                // Mode 12 and any other mode reaching here flip the tapped item's `isNew` flag.
                val recyclerView = target as RecyclerView
                val adapter = recyclerView.adapter as FeedAdapter

                val item = adapter.items[it]
                item.isNew = !item.isNew

                val activity = payload as MultiSelectActivity
                activity.updateTitle()

                (activity.findViewById<View>(R.id.button_select_all) as Button).text = if (MultiSelectActivity.selectedItems.any { !it.isNew }) "全て選択" else "全て解除"

                // Redraws every row, not only the toggled one.
                adapter.notifyDataSetChanged()
            }
        }
    }


}
