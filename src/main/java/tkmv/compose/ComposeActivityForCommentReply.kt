/*
 * Lets the user compose a message reply or a diary comment on the shared post_compose layout,
 * chosen by the TYPE extra. onCreate sets up each type differently. A reply loads a saved response
 * file and builds a "Re:" title and a quoted body from its first entry. A comment hides the title,
 * turns on the web view's JavaScript bridge and widens the gesture area. Both paths then wire the
 * gesture toggle and the photo button. onPostResponse checks the server reply, deletes drafts
 * under getDraftKey's prefix and finishes.
 */
package tkmv.compose

import tkmv.R

import android.gesture.GestureOverlayView
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import app.activity.ApiException
import app.compose.BasePostActivity
import app.compose.CommentReplyBridge
import app.compose.SimejiIntentClickListener
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkWebViewUtil
import app.viewer.ClickActionListener
import app.viewer.MultiClickListener
import org.json.JSONException
import org.json.JSONObject
import app.tracking.MixiUtils

/**
 * 日記へのコメント、メッセージ返信を投稿するActivity
 */
class ComposeActivityForCommentReply : BasePostActivity() {
    /**
     * 1 is a message reply and 4 is a diary comment; it controls the draft key, the layout setup
     * and isInputEmpty.
     */
    @JvmField
    var type = 0
    /**
     * First entry of the loaded reply JSON; set only in the message-reply path.
     */
    @JvmField
    var entry: JSONObject? = null

    // ユーザID
    var recipientId: String? = null

    /**
     * Prefix for draft files; for a reply, onPostResponse deletes message_reply_draft_title.txt
     * and message_reply_draft_body.txt.
     */
    override fun getDraftKey() = when (type) {
        TYPE_MESSAGE_REPLY -> "message_reply_"
        else -> "diary_comment_"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.post_compose)

        val extras = intent.extras

        // 引数解析
        type = TYPE_MESSAGE_REPLY
        if (extras != null) {
            // A Bundle without TYPE gives 0 here, which reaches the throwing else branch below;
            // only a launch with no extras keeps the message-reply default.
            type = extras.getInt("TYPE")
        }

        setupWebView()

        if (type == TYPE_DIARY_COMMENT) {
            val webview = findViewById<View>(R.id.web_view) as WebView
            webview.settings.javaScriptEnabled = true
            // The bridge is exposed to page scripts as "tkmv", and only for comments.
            webview.addJavascriptInterface(CommentReplyBridge(this), "tkmv")
        }

        ////////////////////////////////////////////////////////////////////////////

        // タイトル指定
        if (extras != null && extras.containsKey("TITLE")) {
            // A null TITLE becomes "", so the per-type default titles below apply.
            baseTitle = extras.getString("TITLE") ?: ""
            supportActionBar!!.title = baseTitle
        }

        when (type) {
            TYPE_MESSAGE_REPLY -> {
                if (baseTitle.length == 0) {
                    baseTitle = "メッセージ返信"
                    supportActionBar!!.title = baseTitle
                }

                val responseFile = extras?.getString("RESPONSE_FILE_FOR_COMPOSE_ACTIVITY")
                // Without a response file, the reply path sets only the title; inputs, limits and
                // the submit button stay unconfigured.
                if (extras != null && responseFile != null) {

                    // JSONパースしてタイトルと本文を抽出する
                    val responseJson =
                        IOUtil.loadInternalStorageAppFileToString(applicationContext, responseFile)
                    // Writes a copy of the loaded reply JSON to reply_message.json in app storage.
                    IOUtil.dumpFileToInternalStorageAppFilesDirectory(applicationContext, "reply_message.json", responseJson)
                    var titleStr = ""
                    var bodyStr = ""
                    try {
                        val json = JSONObject(responseJson!!)
                        val entries = json.getJSONArray("entry")
                        val sz = entries.length()
                        MyLog.i("entry size:$sz")
                        // An empty entry array leaves the title and body as empty strings.
                        if (sz > 0) {
                            // 先頭だけ処理する
                            val ent = entries.getJSONObject(0)
                            entry = ent

                            titleStr = ent.getString("title")
                            // "Hello" becomes "Re: Hello", while "Re: Hello" is kept as it is, so
                            // replies do not stack prefixes.
                            if (!titleStr.startsWith("Re: ")) {
                                titleStr = "Re: $titleStr"
                            }

                            // 本文の引用符を追加する
                            val builder = StringBuilder()
                            // CRLF is normalized first so quoted lines carry no stray \r; "a\r\nb"
                            // becomes "> a\n> b\n\n".
                            val body =
                                ent.getString("body").replace("\r\n", "\n")
                            for (line in body.split("\n".toRegex()).toTypedArray()) {
                                builder.append("> ").append(line).append("\n")
                            }
                            bodyStr = builder.append("\n").toString()
                        }
                    } catch (e: JSONException) {
                        MyLog.e("JSON Parse Error", e)
                        Toast.makeText(
                            this@ComposeActivityForCommentReply,
                            "JSONの解析に失敗しました",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        // finish() only asks the activity to close, so the setup below still runs
                        // with empty title and body.
                        finish()
                    }

                    val editTitle = findViewById<View>(R.id.title_input) as EditText
                    val editBody = findViewById<View>(R.id.body_input) as EditText
                    editTitle.setText(titleStr)
                    editBody.hint = "メッセージ"

                    // 絵文字モードを設定する
                    setMaxLength(editTitle, 100)
                    allowEmoji(editTitle)
                    // Replies allow 100 title characters and 10000 body characters.
                    setMaxLength(editBody, 10000)
                    allowEmoji(editBody)

                    // 本文にフォーカスする
                    editBody.requestFocus()

                    // タイトルと本文変更監視
                    setupBodyTextWatcher()

                    // quote
                    if (extras.getBoolean("QUOTE")) {
                        // 引用する
                        editBody.setText(bodyStr)
                    }

                    // 投稿ボタン設定
                    val submitButton = findViewById<View>(R.id.post_button) as Button
                    submitButton.text = "返信"
                    submitButton.setOnClickListener(
                        ClickActionListener(
                            editTitle,
                            this,
                            editBody,
                            4
                        )
                    )

                    loadComposeResponse(extras)
                }
            }

            TYPE_DIARY_COMMENT -> {
                if (baseTitle.length == 0) {
                    baseTitle = "日記にコメント"
                    supportActionBar!!.title = baseTitle
                }

                // タイトルは使用しない
                val editTitle = findViewById<View>(R.id.title_input) as EditText
                editTitle.visibility = View.GONE

                // type can be 4 only when it was read from extras, so extras is non-null here.
                if (extras!!.containsKey("RECIPIENT_ID")) {
                    recipientId = extras.getString("RECIPIENT_ID")
                    MyLog.d(" recipientId[$recipientId]")
                }

                val editBody = findViewById<View>(R.id.body_input) as EditText
                editBody.hint = "コメント"

                // 絵文字モードを設定する
                setMaxLength(editBody, 2000)
                allowEmoji(editBody)

                // 本文にフォーカスする
                editBody.requestFocus()

                // タイトルと本文変更監視
                setupBodyTextWatcher()

                restoreBody(editBody, extras)

                // 投稿ボタン設定
                val submitButton = findViewById<View>(R.id.post_button) as Button
                submitButton.text = "コメントする"
                submitButton.setOnClickListener(
                    MultiClickListener(
                        editBody,
                        1,
                        this
                    )
                )

                loadComposeResponse(extras)

                val gestureView =
                    findViewById<View>(R.id.gestures_overlay) as GestureOverlayView

                // ジェスチャ領域の比重を2にする
                val lp = gestureView.layoutParams as LinearLayout.LayoutParams
                // Weight 2 gives the gesture area more of the LinearLayout's spare space.
                lp.weight = 2f
                gestureView.layoutParams = lp
            }

            else -> throw IllegalStateException("invalid TYPE:$type")
        }

        /////////////////////////////////////////////////////////////////////////////////////////////
        //
        //  Gesture サポート
        //
        /////////////////////////////////////////////////////////////////////////////////////////////
        val gestureView = findViewById<View>(R.id.gestures_overlay) as GestureOverlayView

        // 表示/非表示ボタン
        val buttonToggleDisplay = findViewById<View>(R.id.buttonToggleDisplay) as Button
        // The label follows the visibility: ▲ while the gesture area is shown and ▼ while it is
        // hidden.
        buttonToggleDisplay.text = "▼"
        buttonToggleDisplay.setOnClickListener {
            val visibility = if (gestureView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            gestureView.visibility = visibility
            buttonToggleDisplay.text = if (visibility == View.VISIBLE) "▲" else "▼"
        }

        // Touch無効
        gestureView.isEnabled = false


        /////////////////////////////////////////////////////////////////////////////////////////////
        //
        //  Photo サポート
        //
        /////////////////////////////////////////////////////////////////////////////////////////////
        val photoClickButton = findViewById<View>(R.id.buttonSetPhoto) as Button
        photoClickButton.setOnClickListener(SimejiIntentClickListener(this, 1))
        if (extras != null && extras.containsKey("SCROLL_Y")) {
            // SCROLL_Y is stored in selectedIndex.
            selectedIndex = extras.getInt("SCROLL_Y")
        }

        setTextSizes(
            intArrayOf(
                R.id.post_button,
                R.id.buttonSetPhoto,
                R.id.buttonToggleDisplay
            )
        )
    }

    companion object {
        private const val TYPE_MESSAGE_REPLY = 1
        private const val TYPE_DIARY_COMMENT = 4

        /**
         * Saves the raw reply first, then closes the progress dialog before checking, so the
         * dialog is gone even when the check throws.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun onPostResponse(response: ComposeActivityForCommentReply, htmlResult: String) {
            // 保存
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                response.applicationContext,
                "post_message_regist.txt",
                htmlResult
            )

            response.dismissProgress()

            // JSONフォーマットチェック
            if (!htmlResult.contains("\"id\"")) {
                // Success only requires the quoted text "id" to appear somewhere in the reply; no
                // JSON parsing is done.
                MixiUtils.logSelectItemEvent("/error/reply_message/_failed_to_post_invalid_json")
                MyLog.e(htmlResult)
                throw ApiException("送信に失敗しました・・・")
            }

            // トースト出力
            Toast.makeText(response, "送信が完了しました", Toast.LENGTH_SHORT).show()

            // 下書きクリア
            val base: String = response.getDraftKey()

            // Both file names use the draft prefix of the current type, such as
            // diary_comment_draft_body.txt.
            IOUtil.deleteInternalStorageAppFile(response.applicationContext, base + "draft_title.txt")
            IOUtil.deleteInternalStorageAppFile(response.applicationContext, base + "draft_body.txt")

            response.finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        MyLog.ii("(hasFocus=" + (if (hasFocus) "true" else "false") + ")")

        // WebView対策 //////////////////////////////////////////
        val webview = findViewById<View>(R.id.web_view) as WebView
        // Passes the window-focus change to the web view helper before the default handling runs.
        TkWebViewUtil.updateWebViewResumeState(webview, hasFocus)
        /////////////////////////////////////////////////////////
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Only an empty comment body returns true; a message reply always returns false, even when
     * empty.
     */
    override fun isInputEmpty(): Boolean {
        when (type) {
            TYPE_DIARY_COMMENT -> {
                // 空の場合はtrueを返す（確認なしにキャンセル可能とする）
                val editBody = findViewById<View>(R.id.body_input) as EditText
                if (editBody.text.toString().length == 0) {
                    return true
                }
            }

            else -> {}
        }
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        val submitButton = findViewById<View>(R.id.post_button) as Button
        // The send item takes the submit button's label; returning true keeps the menu shown.
        menu.findItem(R.id.send).title = submitButton.text
        return true
    }

    override fun submitPost() {}
}
