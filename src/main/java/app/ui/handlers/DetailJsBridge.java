/*
 * Receives calls from JavaScript running in the detail screen's WebView and turns each call into a
 * Runnable posted to DetailActivity's UI thread. Every bridge method except log follows the same
 * path: Kotlin null checks on its String arguments, a debug line through the logger taken from the
 * activity at construction, then runOnUiThread with a task object. Each task is built from the
 * bridge, usually an integer kind code, and any HTML or URL strings the page passed. The kind
 * codes and argument orders are the only link between a JavaScript function name and the task it
 * creates, so changing a number changes what the page triggers.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.webkit.JavascriptInterface;

import app.menu.CommentSubMenuTask;
import app.tasks.CommentTask;

import jp.quasatro.util.MyLogger;

import tkmv.ui.DetailActivity;

public final class DetailJsBridge {
    /**
     * Set once in the constructor; every bridge method posts its task through this activity's
     * runOnUiThread.
     */
    public final DetailActivity activity;
    /**
     * Fetched once from the activity at construction, so it keeps the logger instance returned at
     * that moment.
     */
    public final MyLogger logger;

    public DetailJsBridge(DetailActivity mActivity) {
        // Rejects a null activity with Kotlin's parameter check before either field is assigned.
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        this.activity = mActivity;
        this.logger = mActivity.getLogger();
    }

    /**
     * The URL is logged in brackets and passed with the bridge to DetailActionTask's two-argument
     * constructor, the only call in this class that carries no kind code.
     */
    @JavascriptInterface
    public final void MM_openBrWindow(String baseUrl, String type, String param) {
        // A JavaScript null or undefined argument arrives as a Java null, and the Kotlin check
        // then throws before anything is logged or posted.
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(param, "param");
        MyLogger myLogger = this.logger;
        myLogger.dd("!!", "called[" + baseUrl + "]");
        this.activity.runOnUiThread(new DetailActionTask(baseUrl, this));
    }

    @JavascriptInterface
    public final void addAlbum() {
        this.logger.dd("!!", "called");
        // DetailActionRunnable takes the bridge first and the code second; across this class codes
        // 0 through 18 each appear exactly once, one per method, while DetailActionTask takes its
        // code first instead.
        this.activity.runOnUiThread(new DetailActionRunnable(this, 17));
    }

    @JavascriptInterface
    public final void addPhoto(String param, String albumName) {
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(albumName, "albumName");
        this.logger.dd("!!", "called");
        // CommentActionTask takes the code, then two strings in the order JavaScript passed them,
        // then the bridge; codes 0 through 7 each appear once across this class.
        this.activity.runOnUiThread(new CommentActionTask(7, param, albumName, this));
    }

    @JavascriptInterface
    public final void addSimplePhoto() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 8));
    }

    @JavascriptInterface
    public final void doBbsComment() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 18));
    }

    @JavascriptInterface
    public final void doBbsDeleteIine(String html) {
        Intrinsics.checkNotNullParameter(html, "html");
        this.logger.dd("!!", "called");
        // Codes are not unique across task classes: 4 here goes to DetailActionTask, while
        // doDeleteVoiceCommentIine sends 4 to CommentActionTask, so a number has to be read
        // together with its class.
        this.activity.runOnUiThread(new DetailActionTask(4, html, this));
    }

    @JavascriptInterface
    public final void doBbsIine(String html) {
        Intrinsics.checkNotNullParameter(html, "html");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionTask(6, html, this));
    }

    @JavascriptInterface
    public final void doDeleteDiaryIine() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 0));
    }

    @JavascriptInterface
    public final void doDeleteVoice(String liTagInnerHtml) {
        Intrinsics.checkNotNullParameter(liTagInnerHtml, "liTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionTask(11, liTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doDeleteVoiceComment(String liTagInnerHtml, String commentRowDdTagInnerHtml) {
        Intrinsics.checkNotNullParameter(liTagInnerHtml, "liTagInnerHtml");
        Intrinsics.checkNotNullParameter(commentRowDdTagInnerHtml, "commentRowDdTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new CommentActionTask(2, liTagInnerHtml, commentRowDdTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doDeleteVoiceCommentIine(String dlTag, String ddTag) {
        Intrinsics.checkNotNullParameter(dlTag, "dlTag");
        Intrinsics.checkNotNullParameter(ddTag, "ddTag");
        MyLogger myLogger = this.logger;
        myLogger.dd("!!", "called");
        // Both raw HTML fragments are logged in full, one entry each, after the call marker.
        myLogger.dd(dlTag);
        myLogger.dd(ddTag);
        this.activity.runOnUiThread(new CommentActionTask(4, dlTag, ddTag, this));
    }

    @JavascriptInterface
    public final void doDeleteVoiceCommentIineVV(String html, String commentLiTagInnerHtml) {
        Intrinsics.checkNotNullParameter(html, "html");
        Intrinsics.checkNotNullParameter(commentLiTagInnerHtml, "commentLiTagInnerHtml");
        MyLogger myLogger = this.logger;
        myLogger.dd("!!", "called");
        // Only the comment fragment is logged, through d rather than the dd used elsewhere in this
        // class.
        myLogger.d(commentLiTagInnerHtml);
        this.activity.runOnUiThread(new CommentActionTask(5, html, commentLiTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doDeleteVoiceCommentVV(String div_commentListAreaHtml, String li_commentRowHtml) {
        Intrinsics.checkNotNullParameter(div_commentListAreaHtml, "div_commentListAreaHtml");
        Intrinsics.checkNotNullParameter(li_commentRowHtml, "li_commentRowHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new CommentActionTask(1, div_commentListAreaHtml, li_commentRowHtml, this));
    }

    @JavascriptInterface
    public final void doDeleteVoiceIine(String voiceWrapDivTagInnerHtml) {
        Intrinsics.checkNotNullParameter(voiceWrapDivTagInnerHtml, "voiceWrapDivTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionTask(10, voiceWrapDivTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doDeleteVoiceIineVV() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 12));
    }

    @JavascriptInterface
    public final void doDeleteVoiceVV(String deleteVoiceUrl) {
        Intrinsics.checkNotNullParameter(deleteVoiceUrl, "deleteVoiceUrl");
        MyLogger myLogger = this.logger;
        // The brackets around the URL make any leading or trailing whitespace visible in the log.
        myLogger.dd("!!", "called [" + deleteVoiceUrl + "]");
        this.activity.runOnUiThread(new DetailActionTask(7, deleteVoiceUrl, this));
    }

    @JavascriptInterface
    public final void doDiaryComment() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 13));
    }

    @JavascriptInterface
    public final void doDiaryIine() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 16));
    }

    @JavascriptInterface
    public final void doEventInterest() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 9));
    }

    @JavascriptInterface
    public final void doEventRemoveInterest() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 6));
    }

    @JavascriptInterface
    public final void doIineVoiceComment(String html) {
        Intrinsics.checkNotNullParameter(html, "html");
        this.logger.dd("!!", "called");
        // The single-fragment form uses DetailActionTask code 13, while doIineVoiceCommentVV takes
        // two fragments and uses CommentActionTask code 3.
        this.activity.runOnUiThread(new DetailActionTask(13, html, this));
    }

    @JavascriptInterface
    public final void doIineVoiceCommentVV(String html, String commentLiTagInnerHtml) {
        Intrinsics.checkNotNullParameter(html, "html");
        Intrinsics.checkNotNullParameter(commentLiTagInnerHtml, "commentLiTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new CommentActionTask(3, html, commentLiTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doJoinEvent() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 14));
    }

    @JavascriptInterface
    public final void doOpenByInternalBrowser() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 4));
    }

    @JavascriptInterface
    public final void doPageChange() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 10));
    }

    @JavascriptInterface
    public final void doPageChangeByUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        MyLogger myLogger = this.logger;
        myLogger.dd("!!", "called[" + url + "]");
        this.activity.runOnUiThread(new DetailActionTask(12, url, this));
    }

    @JavascriptInterface
    public final void doRecentVoiceIine(String pTagInnerHtml) {
        Intrinsics.checkNotNullParameter(pTagInnerHtml, "pTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionTask(2, pTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doRecentVoiceIineVV() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 7));
    }

    @JavascriptInterface
    public final void doReplyMessage() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 2));
    }

    @JavascriptInterface
    public final void doReplyVoice(String liTagInnerHtml) {
        Intrinsics.checkNotNullParameter(liTagInnerHtml, "liTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionTask(1, liTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doReplyVoiceComment(String liTagInnerHtml, String commentDivTagInnerHtml) {
        Intrinsics.checkNotNullParameter(liTagInnerHtml, "liTagInnerHtml");
        Intrinsics.checkNotNullParameter(commentDivTagInnerHtml, "commentDivTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new CommentActionTask(0, liTagInnerHtml, commentDivTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doReplyVoiceCommentVV(String html, String commentLiTagInnerHtml) {
        Intrinsics.checkNotNullParameter(html, "html");
        Intrinsics.checkNotNullParameter(commentLiTagInnerHtml, "commentLiTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new CommentActionTask(6, html, commentLiTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doReplyVoiceVV(String html) {
        Intrinsics.checkNotNullParameter(html, "html");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionTask(9, html, this));
    }

    @JavascriptInterface
    public final void doShowVoiceImage(String spanTagInnerHtml) {
        Intrinsics.checkNotNullParameter(spanTagInnerHtml, "spanTagInnerHtml");
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionTask(0, spanTagInnerHtml, this));
    }

    @JavascriptInterface
    public final void doTopicChange() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 3));
    }

    @JavascriptInterface
    public final void doUpdateNewsVoice(String voiceContent) {
        Intrinsics.checkNotNullParameter(voiceContent, "voiceContent");
        MyLogger myLogger = this.logger;
        myLogger.dd("!!", "called [" + voiceContent + "]");
        this.activity.runOnUiThread(new DetailActionTask(5, voiceContent, this));
    }

    @JavascriptInterface
    public final void doVoiceUpdate() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 5));
    }

    /**
     * The one method that posts nothing: it only logs the message in brackets, on the thread
     * WebView calls it on.
     */
    @JavascriptInterface
    public final void log(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        this.logger.dd("[" + msg + "]");
    }

    @JavascriptInterface
    public final void openAsWebStyle() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 11));
    }

    @JavascriptInterface
    public final void showBbsCommentMenu1(String commentHtml, int position, String commentId) {
        Intrinsics.checkNotNullParameter(commentHtml, "commentHtml");
        Intrinsics.checkNotNullParameter(commentId, "commentId");
        this.logger.dd("!!", "called");
        // CommentTask takes the bridge first, then the HTML, the position and the id, with the
        // kind code 2 last.
        this.activity.runOnUiThread(new CommentTask(this, commentHtml, position, commentId, 2));
    }

    @JavascriptInterface
    public final void showBbsCommentSubMenu1(int position, String commentId) {
        Intrinsics.checkNotNullParameter(commentId, "commentId");
        this.logger.dd("!!", "called");
        // CommentSubMenuTask orders its arguments as position, code 2, bridge, commentId; position
        // and the code are both int, so swapping them would still compile and pass the wrong
        // values.
        this.activity.runOnUiThread(new CommentSubMenuTask(position, 2, this, commentId));
    }

    @JavascriptInterface
    public final void showDiaryCommentMenu(String commentHtml) {
        Intrinsics.checkNotNullParameter(commentHtml, "commentHtml");
        this.logger.dd("!!", "called");
        // Diary comment menus go through DetailActionTask with code 8, unlike the BBS menu
        // methods, which use CommentTask and CommentSubMenuTask.
        this.activity.runOnUiThread(new DetailActionTask(8, commentHtml, this));
    }

    @JavascriptInterface
    public final void showDiaryViewerList() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 1));
    }

    @JavascriptInterface
    public final void showVoiceViewerList() {
        this.logger.dd("!!", "called");
        this.activity.runOnUiThread(new DetailActionRunnable(this, 15));
    }
}
