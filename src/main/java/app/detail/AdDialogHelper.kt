/*
 * Builds the dialogs shown from the main activity and sends its account-related API requests. An
 * image's privacy is changed by posting a small JSON body through JsonApiFetcher, and the reply is
 * handled by an ActionCallback. The promotion dialog is shown only before a fixed cut-off moment,
 * and each showing records a timestamp in shared preferences. The download dialog hands each share
 * button to a listener chosen by index. The companion suspend function sends an authorized DELETE
 * request and returns the body only when the response log reports 200 OK.
 */
package app.detail

import tkmv.R

import android.app.AlertDialog
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import app.callbacks.ActionCallback
import app.fetch.HttpFetcher
import app.net2.ApiRequestBuilder
import app.toppage.JsonApiFetcher
import app.viewer.MainActivityBase
import app.viewer.MultiClickListener
import app.webview.AppUtilityHandler
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import org.json.JSONException
import org.json.JSONObject
import tkmv.model.ListItem
import tkmv.model.Theme
import java.util.Calendar

class AdDialogHelper(@JvmField val activity: MainActivityBase) {

    /**
     * The extra Int is accepted and discarded, so both constructors produce the same helper.
     */
    constructor(activity: MainActivityBase, @Suppress("UNUSED_PARAMETER") kind: Int) : this(activity)

    fun updateImagePrivacy(privacy: String, image: ListItem, label: String) {
        val activity = activity
        // The image id (linkText) is appended to the path unencoded.
        val url = "https://api.mixi-platform.com/2/people/images/@me/@self/" + image.linkText
        try {
            // A JSONException can only come from building the body, so a failure here is logged
            // and the request is never sent.
            val json = JSONObject()
            json.put("privacy", privacy)
            val body = json.toString()
            @Suppress("UNCHECKED_CAST")
            JsonApiFetcher(activity).send(url, body, "application/json-rpc; charset=UTF-8", ActionCallback(this, 9, label) as (String?) -> Unit)
            // The activity's networking flag is raised only after send has been called, and not
            // when body construction failed.
            activity.mNetworking = true
        } catch (e: JSONException) {
            MyLog.e(e)
        }
    }

    fun showAdHideDialog() {
        // The dialog is skipped entirely for one specific package name.
        if ("com.example.tkmixiviewerplus" == activity.packageName) {
            return
        }

        // 終了日以降は表示しない
        val limitDate = Calendar.getInstance()
        // Calendar months are zero-based, so the month value 1 is the second month of the year.
        // Fields not set here keep the current time's values until overwritten below.
        limitDate.set(Calendar.YEAR, 2013)
        limitDate.set(Calendar.MONTH, 1)
        limitDate.set(Calendar.DATE, 11)
        limitDate.set(Calendar.HOUR_OF_DAY, 0)
        limitDate.set(Calendar.MINUTE, 0)
        limitDate.set(Calendar.SECOND, 0)
        limitDate.set(Calendar.MILLISECOND, 0)
        MyLog.d(" limit: " + limitDate.timeInMillis)
        MyLog.d(" now  : " + System.currentTimeMillis())
        // Once the current time is past the cut-off, the method returns before recording anything
        // or showing the dialog.
        if (limitDate.timeInMillis < System.currentTimeMillis()) {
            return
        }

        // 表示済みフラグ
        val prefKey = "LastAdHideDialogShowDate2012"
        // Mode 0 is Context.MODE_PRIVATE. The time of showing is written before the dialog is
        // built, under a key that this helper itself never reads.
        val sp = MyContext.getContext().getSharedPreferences("TkViewer", 0)
        val se = sp.edit()
        se.putLong(prefKey, System.currentTimeMillis())
        se.apply()

        // ダイアログ表示
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle("広告の非表示機能について")
        dialog.setMessage("いつもご利用頂きありがとうございます。\n\nボイスで TkMixiViewer を宣伝すると、広告を約3日間非表示にすることができます。\n(2/11までの期間限定キャンペーンです。)\n\nTkMixiViewer を宣伝しますか？")
        // Confirming hands control to ShareDialogListener with index 0. Cancelling passes a null
        // listener, so the button only dismisses the dialog.
        dialog.setPositiveButton("宣伝する", ShareDialogListener(this, 0))
        dialog.setNegativeButton("キャンセル", null)
        dialog.show()
    }

    fun showDownloadDialog(updated: Boolean) {

        val inflater = LayoutInflater.from(activity)
        val layout = inflater.inflate(R.layout.download_dialog, null)

        val dialog = Dialog(activity, Theme.getThemeResId())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(true)

        run {
            val tv = layout.findViewById<TextView>(R.id.download_dialog_caption_version_update_thanks)
            if (updated) {
                tv.text = "ダウンロードありがとうございます。"
            } else {
                tv.text = "いつもご利用頂きありがとうございます。"
            }
            // The updated flag works in two opposite directions: a fresh update hides the Google+
            // share button below, while a non-update hides this caption.
            if (!updated) layout.findViewById<TextView>(R.id.download_dialog_caption_updated).visibility = View.GONE
        }

        run {
            val tv = layout.findViewById<TextView>(R.id.download_dialog_title)
            // The title colour follows the current theme, using the light-theme foreground colour
            // on light themes and the dark one otherwise.
            tv.setTextColor(activity.resources.getColor(if (Theme.isLightTheme()) R.color.foreground_color_light else R.color.foreground_color_dark))
        }

        run {
            val b = layout.findViewById<Button>(R.id.download_dialog_share_voice)
            // Each HelpClickListener index selects a different share action. Index 1 is hidden
            // after an update.
            b.setOnClickListener(HelpClickListener(this, 0))
        }

        run {
            val b = layout.findViewById<Button>(R.id.download_dialog_share_google_plus)
            b.setOnClickListener(HelpClickListener(this, 1))
            if (updated) b.visibility = View.GONE
        }

        run {
            val b = layout.findViewById<Button>(R.id.download_dialog_share_facebook)
            b.setOnClickListener(HelpClickListener(this, 2))
        }

        run {
            val b = layout.findViewById<Button>(R.id.download_dialog_share_twitter)
            b.setOnClickListener(HelpClickListener(this, 3))
        }

        run {
            val b = layout.findViewById<Button>(R.id.download_dialog_share_other)
            b.setOnClickListener(HelpClickListener(this, 4))
        }

        run {
            val b = layout.findViewById<Button>(R.id.download_dialog_share_app_details)
            // This button receives the dialog itself as well as this helper, with action code 9,
            // rather than a HelpClickListener.
            b.setOnClickListener(MultiClickListener(dialog, 9, this))
        }

        val window = dialog.window!!
        val lp = window.attributes
        // The factor 1.0 makes the dialog as wide as the display, so a 1080-pixel-wide screen
        // gives lp.width = 1080. The attributes are reassigned so the window applies the new
        // width.
        lp.width = (1.0 * activity.resources.displayMetrics.widthPixels).toInt()
        dialog.window!!.attributes = lp
        dialog.show()
    }

    companion object {

        /**
         * mixi API に要求を送信する.
         *
         * @return レスポンス
         */
        @JvmStatic
        suspend fun postJsonRpcAndAwait(k: AdDialogHelper, url: String): String? {
            val startTime = System.currentTimeMillis()
            MyLog.dd("start")

            // 要求生成
            val request = ApiRequestBuilder(url, AppUtilityHandler(11), "UTF-8")

            // ヘッダ生成
            request.addAuthorizationHeader()

            // 送信
            val fetcher = HttpFetcher(request)
            // The DELETE request is sent with a null body and a JSON-RPC content type. Its result
            // is cast to a nullable String.
            val result = fetcher.delete(null, "application/json-rpc; charset=UTF-8") as String?
            MyLog.iiWithElapsedTime("end : size[" + result?.length + "], elapsed[{elapsed}ms]", startTime)

            if (result != null) {
                MyLog.i("result:$result")
            }

            // Success is judged from the fetcher's response log, not from the body. A non-null
            // body that arrives without "200 OK" still yields null.
            return if (!fetcher.responseLog.contains("200 OK")) {
                MyLog.e(" error: " + result)
                null
            } else {
                result
            }
        }
    }
}
