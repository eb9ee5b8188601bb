/*
 * Performs a detail-screen toolbar action chosen by the kind number the binder assigns. Kinds 0
 * and 1 jump the WebView to its top or bottom, 2 reloads, 3 opens the page, 4 exits, and any other
 * value opens the top page. Kind 3 reopens the page in the detail view when the WebView shows a
 * data URL or internal URL and the activity holds response text. Otherwise it asks before opening
 * an external browser. Kind 4 either asks for confirmation or finishes at once, depending on a
 * preference that defaults to asking.
 */
package app.toppage

import tkmv.R

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import app.ui.handlers.DetailDialogListener
import jp.quasatro.util.MyContext
import tkmv.ui.DetailActivity
import app.activity.AppSettings
import app.connection.UrlUtil
import androidx.preference.PreferenceManager

class ToolbarButtonClickListener2(
    private val owner: ToolbarButtonBinder2,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when(kind) {
            0 -> {
                val activity = owner.activity
                // pageUp(true) jumps straight to the top instead of moving one page.
                activity.findViewById<WebView>(R.id.web_view).pageUp(true)
            }

            // pageDown(true) jumps straight to the bottom.
            1 -> owner.activity.findViewById<WebView>(R.id.web_view).pageDown(true)

            2 -> owner.activity.reloadPage()

            3 -> {
                // flag2 stays true only when the URL is a data URL or an internal URL.
                var flag2 = true
                val activity = owner.activity
                val url: String? = activity.findViewById<WebView>(R.id.web_view).getUrl()
                if (!DetailActivity.isDataUrl(url) && !UrlUtil.isInternalUrl(url)) {
                    flag2 = false
                }
                if (flag2 && activity.responseText != null) {
                    activity.openInDetailView()
                } else {
                    AlertDialog.Builder(activity)
                        .setTitle("ブラウザ起動確認")
                        .setMessage("現在のページを外部ブラウザで開きます。よろしいですか？")
                        .setPositiveButton(
                            "はい",
                            DetailDialogListener(activity, 2)
                        )
                        .setNegativeButton("いいえ", null as DialogInterface.OnClickListener?).create()
                        .show()
                }
            }

            4 -> {
                val activity = owner.activity
                val context = MyContext.getContext()
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                // The key is read with this exact spelling, and it defaults to true, so the
                // confirmation is shown unless it was turned off.
                if (preferences.getBoolean("ShowExitConfimDialog", true)) {
                    activity.confirmExit()
                } else {
                    activity.getLogger().ii("DetailView#kill")
                    // Records this activity's id and sets result code 101 before finishing, so
                    // both are in place when the caller handles the result.
                    AppSettings.setKillActivityId(activity.activityId)
                    activity.setResult(101)
                    activity.finish()
                }
            }

            else -> owner.activity.openTopPage()
        }
    }

}
