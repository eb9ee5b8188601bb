/*
 * Builds and launches the screens for writing an event comment, a community board comment, or a
 * reply to a voice post, filling each Intent from the hosting DetailActivity's current URL. The
 * two community paths also pass the page text and the WebView scroll position. They write the
 * activity's response text to one fixed file in internal storage and put only that file name in
 * the Intent, so the compose screen must read the text back by that name. Each launch overwrites
 * the same file. The voice path sends no page text and does nothing at all when no name is given.
 */
package app.toppage

import tkmv.R

import android.content.Intent
import android.webkit.WebView
import app.tracking.MixiUtils
import jp.quasatro.util.IOUtil
import tkmv.compose.ComposeActivityForCommunityComment
import tkmv.compose.ComposeActivityForVoiceReply
import tkmv.ui.DetailActivity

internal class CommentLauncher(val activity: DetailActivity) {

    /**
     * The kind argument is ignored, so this behaves exactly like the primary constructor.
     */
    constructor(activity: DetailActivity, @Suppress("UNUSED_PARAMETER") kind: Int) : this(activity)

    fun composeEventComment(defaultComment: String) {
        MixiUtils.logSelectItemEvent("/create/event_comment")

        activity.intentFactory
        val intent = Intent(
            activity,
            ComposeActivityForCommunityComment::class.java
        )
        intent.putExtra("LOCATION", activity.currentUrl)
        // The page text travels as a file rather than as an extra; the extra below carries only
        // its name, which must match the name written here.
        IOUtil.dumpFileToInternalStorageAppFilesDirectory(
            activity.applicationContext,
            "response_text_for_compose_activity_intent.html",
            activity.responseText
        )
        intent.putExtra(
            "RESPONSE_FILE_FOR_COMPOSE_ACTIVITY",
            "response_text_for_compose_activity_intent.html"
        )
        intent.putExtra("BODY", defaultComment)
        // TYPE is the only extra that differs from composeBbsComment, which sends 2 to the same
        // compose screen.
        intent.putExtra("TYPE", 8)
        // Scroll offset of the web_view WebView, read at the moment of launch.
        intent.putExtra("SCROLL_Y", activity.findViewById<WebView>(R.id.web_view).scrollY)
        // Launched through historyLauncher with no options, whereas the voice reply goes through
        // loginLauncher, so their results reach different handlers.
        activity.historyLauncher.launch(intent, null)
    }

    fun composeBbsComment(defaultComment: String) {
        MixiUtils.logSelectItemEvent("/create/bbs_comment")

        activity.intentFactory
        val intent = Intent(
            activity,
            ComposeActivityForCommunityComment::class.java
        )
        intent.putExtra("LOCATION", activity.currentUrl)
        IOUtil.dumpFileToInternalStorageAppFilesDirectory(
            activity.applicationContext,
            "response_text_for_compose_activity_intent.html",
            activity.responseText
        )
        intent.putExtra(
            "RESPONSE_FILE_FOR_COMPOSE_ACTIVITY",
            "response_text_for_compose_activity_intent.html"
        )
        intent.putExtra("BODY", defaultComment)
        intent.putExtra("TYPE", 2)
        intent.putExtra("SCROLL_Y", activity.findViewById<WebView>(R.id.web_view).scrollY)
        activity.historyLauncher.launch(intent, null)
    }

    fun composeVoiceComment(
        name: String?,
        defaultText: String,
        topId: String?,
        userId: String?
    ) {
        // A null name returns before the analytics event is logged, and no screen opens.
        name ?: return
        MixiUtils.logSelectItemEvent("/create/voice_comment")

        activity.intentFactory
        val intent = Intent(activity, ComposeActivityForVoiceReply::class.java)
        intent.putExtra("LOCATION", activity.currentUrl)
        intent.putExtra("BODY", defaultText)
        // RECIPIENT_ID and SUB_HTML may be put as null.
        intent.putExtra("RECIPIENT_ID", userId)
        intent.putExtra("TYPE", 6)
        intent.putExtra("SUB_HTML", topId)
        // An empty name still launches the screen, just without TITLE; for example, a name of "A"
        // gives the title "Aさんのボイスにコメント".
        if (name.isNotEmpty()) {
            intent.putExtra("TITLE", "${name}さんのボイスにコメント")
        }
        activity.loginLauncher.launch(intent, null)
    }

}
