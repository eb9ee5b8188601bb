/*
 * Builds the screen for commenting on a status post, with an optional preview of the post above
 * the comment box. The title comes from the "TITLE" extra or a default, and "RECIPIENT_ID" is
 * stored in recipientId. The body is capped at 150 characters and restored from the draft. When a
 * "SUB_HTML" extra is given, MZ3DetailVoiceParser turns it into preview HTML for the WebView and
 * the preview area is enlarged. Without it, the WebView and its toggle button are hidden.
 * onWindowFocusChanged forwards focus changes to TkWebViewUtil for that WebView.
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
import app.activity.AppSettings
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkConfig
import jp.quasatro.util.TkWebViewUtil
import tkmv.model.Article
import service.DetailParserProviderImpl
import tkmv.model.ParseTarget
import app.compose.BasePostActivity
import app.compose.WeightToggleListener
import tkmv.parser.MZ3DetailVoiceParser
import app.viewer.MultiClickListener

/**
 * つぶやきコメント記入画面
 */
class ComposeActivityForVoiceReply : BasePostActivity() {

    /**
     * Draft prefix for comment drafts, separate from the "voice_update_" drafts of the status
     * screen.
     */
    override fun getDraftKey(): String = "voice_comment_"

    @JvmField
    var recipientId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_compose_for_voice_reply)

        val intent = intent
        val extras = intent.extras


        // Sets up the WebView before loadPreview can fill it further down.
        setupWebView()                                // WebView

        // Intent から設定を取得する
        if (extras != null && extras.containsKey("TITLE")) {
            baseTitle = extras.getString("TITLE")!!
            supportActionBar!!.title = baseTitle
        }

        // タイトルが空ならデフォルトのタイトルを設定する
        if (baseTitle.isEmpty()) {
            baseTitle = "つぶやきにコメント"
            supportActionBar!!.title = baseTitle
        }


        // The null check above guards only the title; from here on, a launch without extras throws
        // NullPointerException.
        if (extras!!.containsKey("RECIPIENT_ID")) {
            recipientId = extras.getString("RECIPIENT_ID")
            MyLog.d(" recipientId[$recipientId]")
        }


        // コメントEditText
        val commentEditText = findViewById<EditText>(R.id.body_input)
        commentEditText.hint = "コメント"

        // 最大文字数を指定する
        BasePostActivity.setMaxLength(commentEditText, 150)
        commentEditText.requestFocus()

        // 編集された際に Draft を更新する
        setupBodyTextWatcher()

        // 本文の復帰
        BasePostActivity.restoreBody(commentEditText, extras)

        // 端末依存の絵文字サポート
        BasePostActivity.allowEmoji(commentEditText)

        // コメントボタン
        val commentButton = findViewById<Button>(R.id.btn_ok)
        val showComposeButtonAtLeftSide = AppSettings.showComposeButtonAtLeftSide
        MyLog.dd("投稿ボタンの左側表示 [${showComposeButtonAtLeftSide.value}]")
        if (showComposeButtonAtLeftSide.value) {
            // 左に「キャンセル」ボタン、右に「コメントする」ボタン

            val buttonLayout = findViewById<LinearLayout>(R.id.layout_buttons_for_reply)

            buttonLayout.removeView(commentButton)
            buttonLayout.addView(commentButton, 0)
        }
        commentButton.text = "コメントする"
        commentButton.setOnClickListener(MultiClickListener(commentEditText, 3, this))

        // The preview is built only when "SUB_HTML" is supplied; subHtml!! throws if that key
        // holds null.
        if (extras.containsKey("SUB_HTML")) {
            val subHtml = extras.getString("SUB_HTML")

            val voiceHtmlForComposeActivityCommentReply: String
            run {
                val voiceParser =
                    MZ3DetailVoiceParser(this, ParseTarget.ForComposeActivity, DetailParserProviderImpl.displayOption(), null)
                voiceHtmlForComposeActivityCommentReply =
                    voiceParser.makeVoiceHtmlForComposeActivityCommentReply(subHtml!!)
            }

            // In debug mode, both the incoming HTML and the converted preview HTML are dumped, so
            // the conversion can be compared.
            if (TkConfig.getDebugMode()) {
                IOUtil.dumpFileToInternalStorageAppFilesDirectory("08_0_sub_html_for_write_view.html", subHtml)
                IOUtil.dumpFileToInternalStorageAppFilesDirectory("08_1_html_for_write_view.html", voiceHtmlForComposeActivityCommentReply)
            }


            loadPreview(voiceHtmlForComposeActivityCommentReply)

            // プレビューを大きめに変更する

            val gestureOverlayView = findViewById<GestureOverlayView>(R.id.gestures)
            val params = gestureOverlayView.layoutParams as LinearLayout.LayoutParams
            // Raises this view's weight in its LinearLayout to 2.0, so the preview takes a larger
            // share of the free space.
            params.weight = 2.0f
            gestureOverlayView.layoutParams = params

        } else {
            // GONE hides the views without removing them, so web_view still exists for
            // onWindowFocusChanged.
            findViewById<WebView>(R.id.web_view).visibility = View.GONE
            findViewById<Button>(R.id.btn_preview_swipe).visibility = View.GONE
        }

        setupPhotoClicks()

        photoState.photoName1 = "photo"

        // ジェスチャー
        run {
            val gestureOverlayView = findViewById<GestureOverlayView>(R.id.gestures)
            val previewButton = findViewById<Button>(R.id.btn_preview_swipe)

            previewButton.text = "▼"
            previewButton.setOnClickListener(WeightToggleListener(gestureOverlayView,
                previewButton,
                2))
            // The toggle button shares the same overlay view and the value 2 with
            // WeightToggleListener; gesture input on the overlay itself is turned off.
            gestureOverlayView.isEnabled = false
        }

        val cancelButton = findViewById<Button>(R.id.btn_cancel)
        cancelButton.setOnClickListener(cancelListener)

        if (extras.containsKey("SCROLL_Y")) {
            // The "SCROLL_Y" extra is kept in selectedIndex and is left unchanged when the key is
            // absent.
            selectedIndex = extras.getInt("SCROLL_Y")
        }

        // 文字サイズ
        setTextSizes(intArrayOf(R.id.btn_ok, R.id.btn_cancel, R.id.btn_preview_swipe))
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        // ボタンの状態をメニューに反映する

        val okButton = findViewById<Button>(R.id.btn_ok)
        val item = menu.findItem(R.id.send)
        item.title = okButton.text

        return true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        MyLog.ii("(hasFocus=" + (if (hasFocus) "true" else "false") + ")")

        val webView = findViewById<WebView>(R.id.web_view)
        // web_view is only hidden, never removed, so this lookup finds it whether or not a preview
        // was loaded.
        TkWebViewUtil.updateWebViewResumeState(webView!!, hasFocus)

        super.onWindowFocusChanged(hasFocus)
    }


    /**
     * Only the comment text counts; this screen's photo slot does not affect emptiness.
     */
    override fun isInputEmpty(): Boolean {
        // 本文が空かどうか

        val commentEditText = findViewById<EditText>(R.id.body_input)
        return commentEditText
            .text
            .toString()
            .isEmpty()
    }

    override fun submitPost() {
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
