/*
 * Provides the screen for writing a comment on a community topic of type 2, 8 or 9, as listed in
 * the onCreate comment. onCreate reads the type and a saved HTML response file name from the
 * intent, keeps the HTML in responseHtml, and sets up the input box, post button, photo controls
 * and gesture controls. submitComment takes the target URL from the bbs_comment_form action via
 * formAction, copies that form's hidden inputs into the parameters, saves the draft and posts. The
 * three static result handlers follow one pattern: dump the response, close the progress dialog,
 * then either clear the draft files and finish with RESULT_OK, or log and throw ApiException.
 */
package tkmv.compose

import tkmv.R

import parsers.CommunityTopicDetailParser

import tkmv.model.CommentFinder

import app.fetch.FetchResult
import app.fetch.RequestMethod

import app.tracking.MixiUtils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.gesture.GestureOverlayView
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import app.activity.ApiException
import app.activity.AppSettings

import app.compose.BasePostActivity
import app.compose.CommunityCommentBridge
import app.compose.CommunityCommentClickListener
import app.compose.CommunityCommentResultHandler
import app.compose.WeightToggleListener

import app.viewer.MultiClickListener

import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkWebViewUtil

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

import tkmv.parser.MZ3DetailParser

import emoji.BodyTextConverter


/**
 * コミュコメント書き込み画面.
 */
class ComposeActivityForCommunityComment : BasePostActivity() {

    /**
     * Raw HTML of the earlier page, loaded in onCreate from the file named in the intent extras;
     * formAction and submitComment both parse it.
     */
    var responseHtml: String? = null

    /**
     * 書き込み種別
     */
    var mCommentType: Int = 0

    /**
     * 書き込み対象のコミュニティトピック.
     * */
    var mCommunityTopic: CommentFinder? = null

    /**
     * Prefix for draft file names, chosen by comment type; for type 8 the result handlers delete
     * event_comment_draft_title.txt and event_comment_draft_body.txt.
     */
    override fun getDraftKey(): String = when (mCommentType) {
            // BBS
            2 -> "bbs_comment_"
            // イベント
            8 -> "event_comment_"
            // アンケート
            9 -> "enquete_comment_"
            else -> ""
        }

    companion object {

        @JvmField
        val communityIds = arrayOf("5003071", "1231285", "6202010")

        @JvmStatic
        @Throws(ApiException::class)
        fun handleBbsCommentResult(context: ComposeActivityForCommunityComment, r: FetchResult) {
            // Keeps the response body and headers in app files under fixed names that do not
            // depend on the comment type.
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(context.applicationContext, "post_response_regist.html", r.responseText)
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(context.applicationContext, "post_response_regist_header.txt", r.headersText)

            // Closes the progress dialog before the status check, so it is gone on both the
            // success path and the throwing path.
            context.dismissProgress()

            // チェック - mixi に書き込みできなかった場合はここで判断する
            if (r.headersText.contains("200 OK") || r.headersText.contains("400 Bad Request")) {
                // 成功
                Toast.makeText(context, "書き込みました", Toast.LENGTH_SHORT).show()
                // The prefix comes from mCommentType, so only the draft files of the current
                // comment type are removed.
                val key = context.getDraftKey()
                IOUtil.deleteInternalStorageAppFile(context.applicationContext, key + "draft_title.txt")
                IOUtil.deleteInternalStorageAppFile(context.applicationContext, key + "draft_body.txt")

                // RESULT_OK with an empty Intent tells the calling screen the post went through,
                // and finish closes the composer.
                context.setResult(Activity.RESULT_OK, Intent())
                context.finish()
            } else {
                // Reached when the header text contains neither status string; records an
                // analytics event, logs headers and body, then throws, so callers must handle
                // ApiException.
                MixiUtils.logSelectItemEvent("/error/add_bbs_comment/_failed_to_post_invalid_response")

                MyLog.ee("header[" + r.headersText + "]")
                MyLog.ee("response[" + r.responseText + "]")

                throw ApiException("書き込みに失敗しました・・・")
            }
        }

        /**
         * Same flow as handleBbsCommentResult, differing only in the analytics event name logged
         * on failure.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun handleEnqueteCommentResult(context: ComposeActivityForCommunityComment, r: FetchResult) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(context.applicationContext, "post_response_regist.html", r.responseText)
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(context.applicationContext, "post_response_regist_header.txt", r.headersText)

            context.dismissProgress()

            // チェック - mixi に書き込みできなかった場合はここで判断する
            if (r.headersText.contains("200 OK") || r.headersText.contains("400 Bad Request")) {
                // 成功
                Toast.makeText(context, "書き込みました", Toast.LENGTH_SHORT).show()
                val key = context.getDraftKey()
                IOUtil.deleteInternalStorageAppFile(context.applicationContext, key + "draft_title.txt")
                IOUtil.deleteInternalStorageAppFile(context.applicationContext, key + "draft_body.txt")

                context.setResult(Activity.RESULT_OK, Intent())
                context.finish()
            } else {
                MixiUtils.logSelectItemEvent("/error/add_enquete_comment/_failed_to_post_invalid_response")

                MyLog.ee("header[" + r.headersText + "]")
                MyLog.ee("response[" + r.responseText + "]")

                throw ApiException("書き込みに失敗しました・・・")
            }
        }

        /**
         * Same flow as the other two handlers, except that only the response body is dumped, not
         * the headers.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun handleEventCommentResult(context: ComposeActivityForCommunityComment, r: FetchResult) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(context.applicationContext, "post_response_regist.html", r.responseText)
            context.dismissProgress()

            // チェック - mixi に書き込みできなかった場合はここで判断する
            if (r.headersText.contains("200 OK") || r.headersText.contains("400 Bad Request")) {
                // 成功
                Toast.makeText(context, "書き込みました", Toast.LENGTH_SHORT).show()

                val key = context.getDraftKey()
                IOUtil.deleteInternalStorageAppFile(context.applicationContext, key + "draft_title.txt")
                IOUtil.deleteInternalStorageAppFile(context.applicationContext, key + "draft_body.txt")

                context.setResult(Activity.RESULT_OK, Intent())
                context.finish()
            } else {
                MixiUtils.logSelectItemEvent("/error/add_event_comment/_failed_to_post_invalid_response")

                MyLog.ee("header[" + r.headersText + "]")
                MyLog.ee("response[" + r.responseText + "]")

                throw ApiException("書き込みに失敗しました・・・")
            }
        }

        /**
         * コメントの投稿を開始する。
         *
         * @param body コメント本文
         */
        @JvmStatic
        fun submitComment(context: ComposeActivityForCommunityComment, body: String) {
            // The dialog is shown before any checks, so the empty-action branch below has to close
            // it again before returning.
            context.getProgressDialog().show(context, "Sending...")

            MyLog.d("BBS comment start")
            MyLog.i("input text : body[$body]")

            // The converted text is what gets dumped and sent as the comment parameter; the raw
            // body is only logged.
            val bodyUtf8String = BodyTextConverter.convert(body)

            MyLog.i("input text : body[$bodyUtf8String]")

            // Joining the draft key with "%s.txt" gives a file name pattern such as
            // bbs_comment_%s.txt for type 2.
            IOUtil.dumpFileToInternalStorageWithDate(context.applicationContext, context.getDraftKey() + "%s.txt", bodyUtf8String)

            IOUtil.dumpFileToInternalStorageWithDate(context.applicationContext, "response.html", context.responseHtml)

            // form の action を読み込む
            var targetUrlString = context.formAction
            // An empty action means no bbs_comment_form was found, because attr on an empty
            // selection gives "". A null action means responseHtml could not be parsed. In both
            // cases the progress dialog is closed and nothing is sent.
            if (targetUrlString.isNullOrEmpty()) {
                context.progressDialog.value.close()
                Toast.makeText(context, "書き込み先URLが不明のため書き込みができません。ブラウザからお試しください。", Toast.LENGTH_SHORT).show()
                return
            } else if (targetUrlString != null) {
                // Relative actions get the fixed https host prefix: "/x.pl" is appended directly,
                // while "x.pl" gets an added slash first, so exactly one slash separates host and
                // path. The match is case-sensitive, so only lowercase http: and https: URLs pass
                // unchanged.
                if (!targetUrlString.startsWith("http:", false) && !targetUrlString.startsWith("https:", false)) {
                    // 相対パスなのでホストを付加する
                    targetUrlString = (if (targetUrlString.startsWith("/", false)) "https://mixi.jp" else "https://mixi.jp/") + targetUrlString
                }
            }

            // パラメータ
            val params = HashMap<String, String>()
            // The comment is stored before the loop, so a hidden input named comment would replace
            // it.
            params["comment"] = bodyUtf8String
            try {
                // フォームの hidden 項目をパラメータに追加する
                val document = Jsoup.parse(context.responseHtml!!)
                // Only hidden inputs inside the form named bbs_comment_form are copied; when two
                // inputs share a name, the last one read wins.
                val elements = document.select("form[name=bbs_comment_form] input[type=hidden]")
                for (element in elements) {
                    val name = element.attr("name")
                    val value = element.attr("value")
                    MyLog.d(" form hidden : [$name]=[$value]")
                    params[name] = value
                }
            } catch (e: Exception) {
                MyLog.e(e)
            }

            // draft 一時保存
            context.saveDraft()

            // 送信データの保存
            context.saveLastSubmit()

            // post
            context.postRequest(targetUrlString ?: "", params, RequestMethod.NO) { CommunityCommentResultHandler(context, 0).invoke(it) }
        }
    }

    /**
     * フォームアクション（書き込み先）取得.
     */
    val formAction: String?
        get() {
            val doc: Document
            try {
                // Parses responseHtml again on every read; a null responseHtml fails the !! and is
                // caught here, giving null.
                doc = Jsoup.parse(responseHtml!!)
            } catch (e: Exception) {
                MyLog.e(e)
                return null
            }

            // When several forms match, Jsoup's Elements.attr returns the action of the first one
            // that has the attribute.
            val url = doc.select("form[name=bbs_comment_form]").attr("action")
            return url
        }

    /**
     * 確認ダイアログを出して、OK なら投稿を開始する
     *
     * @param text 入力テキスト
     */
    fun showConfirmDialog(text: String) {

        /**
         * 確認画面を表示する。
         */
        val textView = TextView(this)
        // Puts the text to be posted in a ScrollView so that long comments still fit inside the
        // dialog.
        showSourceText(textView, text, "")

        val scrollView = ScrollView(this)
        scrollView.addView(textView)

        val builder = AlertDialog.Builder(this)
        builder.setView(scrollView)
        builder.setTitle("コメントしてもよろしいですか？")
        // OK hands the text to CommunityCommentClickListener with the value 2; the cancel button
        // has no listener and only closes the dialog.
        builder.setPositiveButton("OK", CommunityCommentClickListener(this, text, 2))
        builder.setNeutralButton("キャンセル", null)
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.compose_bbs_comment)

        setupWebView()

        val webView = findViewById<WebView>(R.id.web_view)!!
        webView.settings.javaScriptEnabled = true

        // Exposes CommunityCommentBridge to page scripts under the name tkmv; JavaScript is
        // enabled on the previous line so the page can call it.
        webView.addJavascriptInterface(CommunityCommentBridge(this), "tkmv")

        // 引数
        val bundle = intent.extras

        // コメント種別（2: BBS, 8: イベント, 9: アンケート）
        mCommentType = 2
        // Without extras the type stays 2. With extras but no TYPE key, Bundle.getInt returns 0,
        // and the check below throws, ending onCreate.
        if (bundle != null) {
            mCommentType = bundle.getInt("TYPE")
        }

        // 引数チェック
        if (mCommentType != 2 && mCommentType != 8 && mCommentType != 9) {
            throw IllegalStateException("invalid TYPE:$mCommentType")
        }

        // タイトル
        baseTitle = "コメント書き込み"
        supportActionBar!!.title = baseTitle

        // 一時保存データ
        val responseFileName = bundle?.getString("RESPONSE_FILE_FOR_COMPOSE_ACTIVITY")

        // Most of the screen is set up only when a response file is named; without one, only the
        // gesture toggle, focus, clear button, scroll value and font sizes below are set.
        if (bundle != null && responseFileName != null) {
            // レスポンスファイルの指定あり → ファイルを読み込む
            responseHtml = IOUtil.loadInternalStorageAppFileToString(applicationContext, responseFileName)

            // enquete は写真添付ができないので画面から消す
            if (mCommentType == 9) {
                // Type 9 hides the photo area; only types 2 and 8 run the photo setup further
                // down.
                val container = findViewById<LinearLayout>(R.id.photo_container)
                container!!.visibility = View.GONE
            }

            // 本文入力欄
            val textEditText = findViewById<EditText>(R.id.body_input)
            // The hint is set here, and the limit on the next line caps the body at 10,000
            // characters.
            textEditText.hint = "コメント"
            // 最大文字数を 10,000 文字に設定
            setMaxLength(textEditText, 10000)

            // 入力欄変化監視
            setupBodyTextWatcher()

            restoreBody(textEditText, bundle)

            // 絵文字対応
            allowEmoji(textEditText)

            // 投稿ボタンを状況に合わせて表示 / 移動
            val postButton = findViewById<Button>(R.id.post_button)
            val showAtLeftSide = AppSettings.showComposeButtonAtLeftSide
            // The setting is dereferenced with !!, so a null setting ends onCreate with an
            // exception.
            MyLog.dd("投稿ボタンの左側表示 [" + showAtLeftSide!!.value + "]")
            if (showAtLeftSide.value) {
                // 左側に表示する
                val buttonContainer = findViewById<LinearLayout>(R.id.buttons_container)
                buttonContainer!!.removeView(postButton)
                // Removing the post button and re-adding it at index 0 moves it to the first
                // position of its container.
                buttonContainer.addView(postButton, 0)
            }

            // 投稿ボタン
            postButton!!.text = "コメントする"
            postButton.setOnClickListener(MultiClickListener(textEditText, 2, this))

            // 写真選択
            if (mCommentType == 8 || mCommentType == 2) {
                // 写真ボタン
                setupPhotoClicks()
                photoState.photoName1 = "photo1"
                photoState.photoName2 = "photo2"
                photoState.photoName3 = "photo3"

                updatePhotoViews()
            }

            loadComposeResponse(bundle)

            // ジェスチャーを25%に
            val gestureOverlayView = findViewById<GestureOverlayView>(R.id.gestures)
            // The cast assumes the overlay's parent is a LinearLayout; reassigning the changed
            // params is what applies the weight of 25.
            val gestureLp = gestureOverlayView!!.layoutParams as LinearLayout.LayoutParams
            gestureLp.weight = 25f
            gestureOverlayView.layoutParams = gestureLp

        }

        // ジェスチャーＯＮ／ＯＦＦ
        val gestureOverlayView = findViewById<GestureOverlayView>(R.id.gestures)
        // This block runs whether or not a response file was given, so these view ids must exist
        // in the layout in both cases.
        val gestureSwitchButton = findViewById<Button>(R.id.gesture_toggle_button)
        gestureSwitchButton!!.text = "▼"
        gestureSwitchButton.setOnClickListener(WeightToggleListener(gestureOverlayView, gestureSwitchButton, 1))
        // 初期状態はＯＦＦ
        gestureOverlayView!!.isEnabled = false

        // フォーカスをテキスト入力に移動する
        val textEditText = findViewById<EditText>(R.id.body_input)
        // Focus goes to the body input after all setup, in both branches of the response file
        // check.
        textEditText!!.requestFocus()

        // 各種ボタンのリスナー設定（ クリアボタン）
        findViewById<Button>(R.id.button_clear)!!.setOnClickListener { textEditText.setText("") }

        // selectedIndex is set only when SCROLL_Y is present and otherwise keeps its value.
        if (bundle != null && bundle.containsKey("SCROLL_Y")) {
            selectedIndex = bundle.getInt("SCROLL_Y")
        }

        // フォントサイズの変更
        setTextSizes(intArrayOf(R.id.post_button, R.id.button_clear, R.id.gesture_toggle_button, R.id.browser_info, R.id.browser_body_selected, R.id.text_body_selection_end))

    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        val b = findViewById<Button>(R.id.post_button)
        // The send item's title mirrors the post button, so it reads コメントする once onCreate has set
        // that text, and the layout's label otherwise.
        menu.findItem(R.id.send).title = b!!.text

        return true
    }

    /**
     * WebView の再開状態を更新する
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {

        MyLog.ii("(hasFocus=" + (if (hasFocus) "true" else "false") + ")")

        val webView = findViewById<WebView>(R.id.web_view)
        // Passes the new focus state to TkWebViewUtil before calling super.
        TkWebViewUtil.updateWebViewResumeState(webView, hasFocus)

        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * 本文・写真とも未入力なら true
     */
    override fun isInputEmpty(): Boolean {

        val body = findViewById<EditText>(R.id.body_input)
        val bodyText = body!!.text.toString()

        // Length counts every character, so whitespace alone already makes the input non-empty,
        // and any one selected photo does too.
        return bodyText.length == 0 && !photoState.photo1Selected && !photoState.photo2Selected && !photoState.photo3Selected

    }

    override fun submitPost() {
    }

    override fun onParserReady(parser: MZ3DetailParser) {
        if (parser is CommunityTopicDetailParser) {
            // Only a CommunityTopicDetailParser sets the target topic; other parsers leave
            // mCommunityTopic unchanged.
            mCommunityTopic = parser.mMcCommunityTopic
        }
    }

}
