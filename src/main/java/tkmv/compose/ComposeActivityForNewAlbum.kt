/*
 * Builds the album creation screen: onCreate fills a six-entry privacy spinner, passes length
 * limits for the title and body and wires the post button, and the server reply arrives in
 * handleCreateAlbumResponse. That handler checks the status line, reads the new album id from the
 * JSON body, deletes the "add_album_" draft files and returns the album name and id to the calling
 * activity as RESULT_OK. showAccessKeyDialog asks for an access key in a dialog that can only be
 * closed with OK.
 */
package tkmv.compose

import tkmv.R

import tkmv.model.TextTag

import app.tracking.MixiUtils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog

import org.json.JSONException
import org.json.JSONObject

import app.viewer.ClickActionListener
import app.viewer.DialogClickListener2

import app.compose.BasePostActivity
import app.compose.FocusSoftInputListener
import app.compose.SpinnerSelectionListener

import app.activity.AppSettings
import app.activity.ApiException

class ComposeActivityForNewAlbum : BasePostActivity() {

    var albumName = ""

    companion object {
        /**
         * Success needs "201 Created" in the status line and a JSON body with a string "id".
         * Either check failing logs an event and throws ApiException. For example, {"id":"123"}
         * yields ALBUM_ID "123", while a non-JSON body or one without "id" raises JSONException
         * and ends in the second ApiException.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun handleCreateAlbumResponse(activity: ComposeActivityForNewAlbum, response: String, statusLine: String) {

            // Written before the checks, so the reply is kept on failure as well.
            IOUtil.dumpFileToInternalStorageAppFilesDirectory("post_response_add_album.json", response)

            activity.dismissProgress()

            if (!statusLine.contains("201 Created")) {
                MixiUtils.logSelectItemEvent("/error/add_album/_failed_to_post")
                throw ApiException("アルバムが作成できませんでした・・・")
            }

            var albumId: String
            try {
                val jsonObject = JSONObject(response)
                albumId = jsonObject.getString("id")

            } catch (e: JSONException) {
                MyLog.e(e)
                MixiUtils.logSelectItemEvent("/error/add_album/_failed_to_post_no_album_id")

                throw ApiException("アルバムが作成できませんでした・・・(album id不正)")
            }

            Toast.makeText(activity, "アルバムを作成しました", Toast.LENGTH_SHORT).show()

            IOUtil.deleteInternalStorageAppFile(activity.applicationContext, "add_album_draft_title.txt")
            IOUtil.deleteInternalStorageAppFile(activity.applicationContext, "add_album_draft_body.txt")

            // The album name is read from the title field when the reply arrives, so it reflects
            // what the field held at that moment.
            val intent = Intent()
            val albumTitle = activity.findViewById(R.id.title_input) as EditText
            intent.putExtra("ALBUM_NAME", albumTitle.text.toString())
            intent.putExtra("ALBUM_ID", albumId)
            // RESULT_OK is set before finish so the caller receives both extras.
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    /**
     * Matches the prefix of the draft files deleted after a successful create.
     */
    override fun getDraftKey(): String {
        return "add_album_"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose_new_album)

        val extras = intent.extras

        baseTitle = "アルバムの作成"
        supportActionBar!!.title = baseTitle

        spinnerItems.clear()
        spinnerItems.add(TextTag("全体に公開", "everyone"))
        spinnerItems.add(TextTag("仲良しに公開", "top_friends"))
        spinnerItems.add(TextTag("友人まで公開", "friends"))
        spinnerItems.add(TextTag("友人の友人まで公開", "friends_of_friends"))
        spinnerItems.add(TextTag("非公開", "self"))
        // This makes six entries, and the last one, "access_key", is the entry submitPost reads.
        spinnerItems.add(TextTag("合言葉にして公開", "access_key"))

        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        for (tag in spinnerItems) {
            arrayAdapter.add(tag.text)
        }
        val spinner = findViewById(R.id.spinner_privacy_info) as Spinner
        spinner.adapter = arrayAdapter
        // Index 2 is "友人まで公開" (friends), the initial choice. Unlike the diary screen, no stored
        // visibility is restored here.
        spinner.setSelection(2)

        spinner.onItemSelectedListener = SpinnerSelectionListener(this, 1)

        val titleEdit = findViewById(R.id.title_input) as EditText
        val bodyEdit = findViewById(R.id.body_input) as EditText
        // The body field holds the album description, and limits of 100 and 2000 are passed for
        // the title and the body.
        bodyEdit.hint = "説明"

        BasePostActivity.setMaxLength(titleEdit, 100)
        BasePostActivity.setMaxLength(bodyEdit, 2000)

        setupBodyTextWatcher()

        titleEdit.requestFocus()

        val sendButton = findViewById(R.id.post_button) as Button
        // This text also becomes the menu's send title, because onPrepareOptionsMenu copies it
        // from this button.
        sendButton.text = "作成する"
        sendButton.setOnClickListener(ClickActionListener(titleEdit, this, bodyEdit, 6))

        if (extras != null && extras.containsKey("TITLE")) {
            baseTitle = extras.getString("TITLE")!!
            supportActionBar!!.title = baseTitle
        }

        (findViewById(R.id.action_button) as Button).setOnClickListener(actionListener)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        val sendButton = findViewById(R.id.post_button) as Button
        menu.findItem(R.id.send).title = sendButton.text
        return true
    }

    override fun isInputEmpty(): Boolean {
        return false
    }

    /**
     * Saves the tag of the last entry, "access_key", as the diary visibility, together with
     * groupId and memberTitle.
     */
    override fun submitPost() {
        val item = spinnerItems[spinnerItems.size - 1]
        AppSettings.setDiaryPrivacyVisibility(item.tag)
        AppSettings.setDiaryPrivacyGroup(groupId, memberTitle)
    }

    /**
     * The EditText is passed to DialogClickListener2 so the OK handler can read what was typed.
     * setCancelable(false) and the lack of any other button make OK the only way to close the
     * dialog.
     */
    fun showAccessKeyDialog() {
        val input = EditText(this)

        val alert = AlertDialog.Builder(this)
        alert.setTitle("合言葉を入力してください")

        alert.setView(input).setCancelable(false).setPositiveButton("OK", DialogClickListener2(this, 8, input))

        val dialog = alert.create()
        input.onFocusChangeListener = FocusSoftInputListener(0, dialog)
        dialog.show()
    }
}
