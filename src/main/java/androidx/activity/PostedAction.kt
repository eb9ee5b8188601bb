/*
 * Runs one of three actions chosen by an integer code on an untyped target: it ends a multi-touch
 * gesture, or reads a compose screen's inputs and sends them as a diary or voice post. Both
 * posting branches follow the same path: show a progress dialog, read the input views, convert the
 * body text, and build a JSON object with a privacy block. If the JSON cannot be built, they show
 * a toast and return before anything is sent. The diary goes through the activity's postRequest.
 * The voice branch saves state, sets a multipart or JSON body on its client, then launches
 * voiceCoroutine.
 */
package androidx.activity

import tkmv.R

import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.fetch.FileWithContentType
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.fetch.RequestMethod
import java.io.File
import jp.quasatro.ui.MyResizableTouchListener
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import emoji.BodyTextConverter
import tkmv.compose.ComposeActivityForDiary
import tkmv.compose.ComposeActivityForVoice
import app.tracking.MixiUtils
import androidx.lifecycle.lifecycleScope
import app.compose.DiaryLoginResultHandler
import app.compose.voiceCoroutine

import app.webview.AppUtilityHandler

/**
 * Runs one of several posted actions, chosen by [action], on the object held in [target].
 */
class PostedAction(
    val action: Int,
    val target: Any,
) : Runnable {
    /**
     * 12 ends a multi-touch zoom, 13 posts a diary; any other code posts a voice and casts target to
     * ComposeActivityForVoice.
     */
    override fun run() {
        // Each branch casts target to the type it needs, so a target of the wrong type throws
        // ClassCastException here rather than being ignored.
        when (action) {
            12 -> {
                MyResizableTouchListener.postFinishMultiTouch(target as MyResizableTouchListener)
            }
            13 -> {
                val self = target as ComposeActivityForDiary

                //Progress dialog 表示
                self.getProgressDialog().show(self, "Sending...")

                val titleText = (self.findViewById<View>(R.id.title_input) as EditText).text.toString()
                val bodyText = (self.findViewById<View>(R.id.body_input) as EditText).text.toString()
                // The diary branch passes "self" here while the voice branch passes "friends"; the
                // returned value becomes the privacy visibility.
                val selectedId = self.getSelectedSpinnerValue("self")

                MyLog.i("input text : title[$titleText], body[$bodyText]")
                // Only the converted text is sent; the raw text is just logged.
                val encodedBody = BodyTextConverter.convert(bodyText)
                MyLog.i("input text : body[$encodedBody]")

                MyLog.i("Diary post start")

                val json = JSONObject()
                // JSONDataに変換
                try {
                    json.put("title", titleText)
                    json.put("body", encodedBody)

                    val privacyObj = JSONObject()
                    privacyObj.put("visibility", selectedId)

                    // When visibility is "group", the group id is added; any other value sends
                    // visibility alone.
                    if (selectedId == "group") {
                        privacyObj.put("group", self.groupId)
                    }

                    json.put("privacy", privacyObj)

                } catch (e: JSONException) {
                    MyLog.e(e)
                    MixiUtils.logSelectItemEvent("/error/write_diary/_failed_to_make_json")
                    Toast.makeText(self, "データ生成中にエラーが発生しました", Toast.LENGTH_LONG).show()
                    // Returning here means postRequest is never called, so no diary request goes
                    // out when the JSON fails.
                    return
                }
                val postHashMap = HashMap<String, String>()
                // The whole JSON travels as one string under the form field named request.
                postHashMap["request"] = json.toString()
                self.postRequest(
                    "https://api.mixi-platform.com/2/diary/articles/@me/@self",
                    postHashMap,
                    RequestMethod.YES,
                    { DiaryLoginResultHandler(self, 1).invoke(it) }
                )
            }
            else -> {
                val self = target as ComposeActivityForVoice

                //Progress dialog 表示
                self.getProgressDialog().show(self, "Sending...")

                val bodyText = (self.findViewById<View>(R.id.body_input) as EditText).text.toString()

                MyLog.i("input text : body[$bodyText]")
                val encodedBody = BodyTextConverter.convert(bodyText)
                MyLog.i("input text : body[$encodedBody]")

                val selectedId = self.getSelectedSpinnerValue("friends")

                MyLog.d("Voice update start")

                // The raw, unconverted body is written to internal storage under a date-formatted
                // file name.
                IOUtil.dumpFileToInternalStorageWithDate(self.applicationContext,
                        "voice_update_%s.txt", bodyText)

                // The draft and last submit are saved before the request body is built or the
                // coroutine is launched.
                self.saveDraft()
                self.saveLastSubmit()

                val postURL = "https://api.mixi-platform.com/2/voice/statuses/update"
                MyLog.i("post url : [$postURL]")
                // The client is created before the JSON so that its request object can be given a
                // body below.
                val mpft = MixiApiClient(postURL, HttpMethod.Post, AppUtilityHandler(11), self.config)

                val json = JSONObject()
                val privacyObj = JSONObject()

                // JSONDataに変換
                try {
                    json.put("status", encodedBody)
                    privacyObj.put("visibility", selectedId)
                    if (selectedId == "group") {
                        privacyObj.put("group", self.groupId)
                    }
                    json.put("privacy", privacyObj)
                } catch (e: JSONException) {
                    MyLog.e(e)
                    MixiUtils.logSelectItemEvent("/error/voice_update/_failed_to_make_json")
                    Toast.makeText(self, "データ生成中にエラーが発生しました", Toast.LENGTH_LONG).show()
                    return
                }

                // 送信リクエストをマルチパートかどうかで分離
                val mediaAttachment = self.photoState
                // Only photo1Selected decides the encoding, and the image is always read from
                // photo1.jpg in filesDir.
                val hasImage = mediaAttachment.photo1Selected

                // 送信
                val apiCall = mpft.getRequest()
                if (hasImage) {
                    // 画像は選択されているので、ファイル情報付きのマルチパート送信
                    val fileData = HashMap<String, FileWithContentType>()

                    val file = File(self.filesDir.absolutePath + "/photo1.jpg")

                    // The image part is keyed by photoName1 and labelled image/jpeg, next to the
                    // request field holding the JSON.
                    fileData[mediaAttachment.photoName1] = FileWithContentType(file, "image/jpeg")
                    val postHashMap = HashMap<String, String>()
                    postHashMap["request"] = json.toString()
                    apiCall.setMultipartBody(postHashMap, fileData, "UTF-8")

                } else {
                    // 画像はないので、JSON形式のテキスト送信
                    MyLog.d("make entity")
                    MyLog.d("json:$json")

                    // Without an image, the JSON is the raw body itself rather than a request form
                    // field.
                    apiCall.setTextBody(json.toString(), "application/json; charset=UTF-8")
                }
                // The body must already be set on apiCall before voiceCoroutine receives the same
                // client; lifecycleScope ties the coroutine to the activity's lifecycle.
                self.lifecycleScope.launch {
                    voiceCoroutine(mpft, self)
                }
            }
        }
    }
}
