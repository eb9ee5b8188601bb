/*
 * Builds the screen that uploads a single profile photo: onCreate offers a two-entry visibility
 * spinner, prepares photo slot 1 and shows a photo passed in as the "URI" extra. The post button
 * goes to MultiScreenClickListener, and isInputEmpty reports empty until slot 1 holds a photo. The
 * upload reply is handled by handleUploadResponse, which dismisses the progress indicator, checks
 * for "201 Created" and returns RESULT_OK with an empty intent.
 */
package tkmv.compose

import tkmv.R

import tkmv.model.TextTag

import app.keymap.IconLoader

import icon.IconType

import app.tracking.MixiUtils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import jp.quasatro.util.IOUtil

import app.viewer.MultiScreenClickListener

import app.compose.BasePostActivity

import app.activity.ApiException

class ComposeActivityForProfileImage : BasePostActivity() {

    companion object {

        /**
         * The reply body is saved before the status check, so it is kept even when ApiException is
         * thrown. Unlike the diary and album handlers, this one deletes no draft files.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun handleUploadResponse(activity: ComposeActivityForProfileImage, responseBody: String, statusLine: String) {

            IOUtil.dumpFileToInternalStorageAppFilesDirectory(activity.applicationContext, "profile_image.txt", responseBody)

            activity.dismissProgress()

            if (!statusLine.contains("201 Created")) {
                MixiUtils.logSelectItemEvent("/error/write_diary/_failed_to_post_invalid_code")
                throw ApiException("書き込みに失敗しました・・・")
            }

            Toast.makeText(activity, "追加しました", Toast.LENGTH_SHORT).show()

            val intent = Intent()
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    override fun getDraftKey(): String {
        return "profile_image_"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose_profile_image)

        val extras = intent.extras

        baseTitle = "プロフィール写真の追加"
        supportActionBar!!.title = baseTitle

        spinnerItems.clear()
        spinnerItems.add(TextTag("全体に公開", "everyone"))
        spinnerItems.add(TextTag("友人まで公開", "friends"))

        val helper = photoState
        helper.photo1Selected = false

        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        for (tag in spinnerItems) {
            arrayAdapter.add(tag.text)
        }
        val spinner = findViewById(R.id.spinner_privacy_info) as Spinner
        spinner.adapter = arrayAdapter
        // Index 1 is "友人まで公開" (friends), the initial visibility.
        spinner.setSelection(1)

        val sendButton = findViewById(R.id.post_button) as Button
        sendButton.setOnClickListener(MultiScreenClickListener(2, this))

        setupPhotoClicks()

        // ready is cleared and only slot 1 is named, since this screen sets up no other slot.
        helper.ready = false
        helper.photoName1 = "photo1"

        updatePhotoViews()

        // Only a single "URI" extra is read, and "URI_LIST" is not consulted here.
        if (extras != null && extras.containsKey("URI")) {
            val sendUri = extras.getParcelable<Uri>("URI")
            if (sendUri != null) {
                helper.showPhoto(1, sendUri)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        val sendButton = findViewById(R.id.post_button) as Button
        val sb = sendButton.text
        // The send item takes the post button's text and an upload icon.
        menu.findItem(R.id.send).setTitle(sb).icon = IconLoader.createIcon(this, IconType.UPLOAD, 32, -6250336)

        return true
    }

    override fun isInputEmpty(): Boolean {
        // The input counts as empty while no photo is selected; the other compose screens, apart
        // from the photo comment, always return false.
        return !photoState.photo1Selected
    }

    /**
     * Has an empty body, so running it saves nothing.
     */
    override fun submitPost() {
    }
}
