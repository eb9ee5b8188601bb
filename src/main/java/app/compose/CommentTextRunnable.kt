/*
 * Runs one of two UI actions on a community comment compose activity, chosen by mode: it either
 * appends commentText to the body input or opens an authorization dialog whose callback carries
 * the text with action code 6.
 */
package app.compose

import tkmv.R

import android.view.View
import android.widget.EditText
import app.callbacks.ActionCallback
import app.connection.MixiAuthHelper
import tkmv.compose.ComposeActivityForCommunityComment

class CommentTextRunnable(
    @JvmField val activity: ComposeActivityForCommunityComment,
    @JvmField val commentText: String,
    @JvmField val mode: Int  // 0 = append text, else = show auth dialog
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val editText = activity.findViewById<View>(R.id.body_input) as EditText
                val existing = editText.text.toString()
                // The text is added after what is already typed, so each run appends it again.
                editText.setText(existing + commentText)
            }
            else -> {
                val authHelper = MixiAuthHelper(activity, false)
                authHelper.showAuthDialog(
                    ActionCallback(activity, 6, commentText)
                )
            }
        }
    }
}
