/*
 * Builds a diary compose screen on top of BasePostActivity: onCreate fills the privacy spinner,
 * restores the last saved visibility and any draft title and body from internal storage, and
 * places photos passed in the launching intent into up to three slots. The options menu either
 * opens a picker over saved diary text files or asks for confirmation before saving a draft, and
 * the post button hands the title and body fields to a ClickActionListener. The server reply comes
 * back through handlePostResponse, which dismisses the progress indicator, checks the status line
 * and, on success, removes the draft files and closes the screen. The group button is visible only
 * while the spinner's value is "group", so updateGroupButton has to run again whenever that value
 * may have changed.
 */
package tkmv.compose

import tkmv.R

import tkmv.model.TextTag

import app.keymap.IconLoader
import app.keymap.RegexFileFilter

import icon.IconType

import app.tracking.MixiUtils

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.preference.PreferenceManager

import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.StorageUtil

import app.viewer.DialogClickListener
import app.viewer.ClickActionListener
import app.viewer.DialogClickListener2

import app.compose.BasePostActivity
import app.compose.DiaryClickListener
import app.compose.FileListShowListener
import app.compose.SpinnerSelectionListener

import app.activity.AppSettings
import app.activity.ApiException

class ComposeActivityForDiary : BasePostActivity() {

    companion object {

        /**
         * Called with the raw reply and its HTTP status line once the post request finishes.
         * Success is a substring test: "HTTP/1.1 201 Created" passes, while "HTTP/1.1 200 OK"
         * throws ApiException, which leaves the screen open with its text and its draft files
         * intact.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun handlePostResponse(activity: ComposeActivityForDiary, response: String, statusLine: String) {

            // The body is written to a file before the status is checked, so the last reply is on
            // disk on both the success path and the failure path.
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(activity.applicationContext, "post_diary.txt", response)

            // Dismissed before the check so that the progress indicator does not stay up when the
            // exception below is thrown.
            activity.dismissProgress()

            if (!statusLine.contains("201 Created")) {
                MixiUtils.logSelectItemEvent("/error/write_diary/_failed_to_post_invalid_code")
                throw ApiException("書き込みに失敗しました・・・")
            }

            Toast.makeText(activity, "書き込みました", Toast.LENGTH_SHORT).show()

            // These names start with the "new_diary_" draft key and are the same files onCreate
            // reads back, so deleting them makes the next diary screen open blank.
            IOUtil.deleteInternalStorageAppFile(activity.applicationContext, "new_diary_draft_title.txt")
            IOUtil.deleteInternalStorageAppFile(activity.applicationContext, "new_diary_draft_body.txt")

            activity.finish()
        }
    }

    /**
     * The prefix shared by new_diary_draft_title.txt and new_diary_draft_body.txt, which this
     * class loads and deletes.
     */
    override fun getDraftKey(): String {
        return "new_diary_"
    }

    /**
     * Shows the group button only when getSelectedSpinnerValue, called with "self", yields
     * "group". Otherwise GONE removes the button from the layout so it takes no space.
     */
    fun updateGroupButton() {
        val visibility = getSelectedSpinnerValue("self")
        val groupButton = findViewById(R.id.group_button) as Button
        if ("group" == visibility) {
            groupButton.visibility = View.VISIBLE
        } else {
            groupButton.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose_diary)

        val extras = intent.extras

        baseTitle = "日記の投稿"
        supportActionBar!!.title = baseTitle

        // The list is cleared first so the entries below are its only contents, in this order.
        // Both the adapter rows and the spinner indices follow this list.
        spinnerItems.clear()
        spinnerItems.add(TextTag("全体に公開", "everyone"))
        spinnerItems.add(TextTag("仲良しに公開", "top_friends"))
        spinnerItems.add(TextTag("友人まで公開", "friends"))
        spinnerItems.add(TextTag("友人の友人まで公開", "friends_of_friends"))
        spinnerItems.add(TextTag("非公開", "self"))

        // When the stored visibility is "group" and a group name was saved, a labelled entry
        // carrying that name goes in before the plain group entry, and memberTitle and groupId are
        // restored from the same preferences. groupId uses !!, so a saved name without a
        // DiaryPrivacyGroupType value throws here.
        val groupName = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
                .getString("DiaryPrivacyGroupName", null)
        val visibility = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
                .getString("DiaryPrivacyVisibility", "friends")
        if (groupName != null && "group" == visibility) {
            spinnerItems.add(TextTag("グループ($groupName)", "group"))
            memberTitle = groupName
            groupId = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
                    .getString("DiaryPrivacyGroupType", null)!!
        }
        // Added in every case, so the plain group choice is always the last spinner entry.
        spinnerItems.add(TextTag("グループ", "group"))

        // All three photo slots start unselected before any incoming photo is shown further down.
        val helper = photoState
        helper.photo1Selected = false
        helper.photo2Selected = false
        helper.photo3Selected = false

        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        for (tag in spinnerItems) {
            arrayAdapter.add(tag.text)
        }
        val spinner = findViewById(R.id.spinner_privacy_info) as Spinner
        spinner.adapter = arrayAdapter
        // Index 2 is "友人まで公開" (friends). It stays selected when the loop below finds no entry
        // matching the stored visibility.
        spinner.setSelection(2)

        // Selects the first entry whose tag equals the stored visibility. With visibility "group"
        // and a saved name, the named entry at index 5 wins over the plain one at index 6. With
        // the default "friends", index 2 stays selected.
        var i = 0
        val size = spinnerItems.size
        while (i < size) {
            if (spinnerItems[i].tag == visibility) {
                spinner.setSelection(i)
                break
            }
            i++
        }

        spinner.onItemSelectedListener = SpinnerSelectionListener(this, 0)
        // Runs once after the initial selection so the button matches it before the user touches
        // the spinner.
        updateGroupButton()

        val groupButton = findViewById(R.id.group_button) as Button
        groupButton.setOnClickListener(DiaryClickListener(this, 0))

        val titleEdit = findViewById(R.id.title_input) as EditText
        val bodyEdit = findViewById(R.id.body_input) as EditText

        // The fields are cleared first and then filled from the draft files. When a load returns
        // null, that field stays empty.
        titleEdit.setText("")
        bodyEdit.setText("")

        val draftTitle = findViewById(R.id.title_input) as EditText
        val title = IOUtil.loadInternalStorageAppFileToString(applicationContext, "new_diary_draft_title.txt")
        if (title != null) {
            draftTitle.setText(title)
        }

        val draftBody = findViewById(R.id.body_input) as EditText
        val body = IOUtil.loadInternalStorageAppFileToString(applicationContext, "new_diary_draft_body.txt")
        if (body != null) {
            draftBody.setText(body)
        }

        BasePostActivity.setMaxLength(titleEdit, 100)
        BasePostActivity.setMaxLength(bodyEdit, 10000)

        setupBodyTextWatcher()

        // Runs after the draft load, so anything it writes into the body field replaces the draft
        // text.
        BasePostActivity.restoreBody(bodyEdit, extras)
        BasePostActivity.allowEmoji(bodyEdit)

        titleEdit.requestFocus()

        val sendButton = findViewById(R.id.post_button) as Button
        sendButton.setOnClickListener(ClickActionListener(titleEdit, this, bodyEdit, 5))

        val btn1 = findViewById(R.id.diary_prev_button) as Button
        btn1.setOnClickListener(DiaryClickListener(this, 1))

        setupPhotoClicks()

        // The slot names are set before updatePhotoViews and before any showPhoto call below.
        helper.photoName1 = "photo1"
        helper.photoName2 = "photo2"
        helper.photoName3 = "photo3"

        updatePhotoViews()

        // A single "URI" extra fills slot 1 and takes precedence over "URI_LIST". That list fills
        // slots 1 to 3 in order: with five URIs the fourth and fifth are ignored, and with one URI
        // only slot 1 is filled.
        if (extras != null) {
            if (extras.containsKey("URI")) {
                val sendUri = extras.getParcelable<Uri>("URI")
                if (sendUri != null) {
                    helper.showPhoto(1, sendUri)
                }
            } else if (extras.containsKey("URI_LIST")) {
                val sendUriList = extras.getParcelableArrayList<Uri>("URI_LIST")
                if (sendUriList!!.size >= 1) {
                    helper.showPhoto(1, sendUriList[0])
                }
                if (sendUriList!!.size >= 2) {
                    helper.showPhoto(2, sendUriList[1])
                }
                if (sendUriList!!.size >= 3) {
                    helper.showPhoto(3, sendUriList[2])
                }
            }
        }

        // An incoming TITLE replaces the default heading set at the start of onCreate.
        if (extras != null && extras.containsKey("TITLE")) {
            baseTitle = extras.getString("TITLE")!!
            supportActionBar!!.title = baseTitle
        }

        val actionButton = findViewById(R.id.action_button) as Button
        actionButton.setOnClickListener(actionListener)
    }

    /**
     * Lists the files in the app's internal files directory whose names match the diary pattern
     * and offers them in a dialog. File.listFiles returns null if the directory cannot be listed,
     * and that case is handled the same way as an empty result.
     */
    fun showDiaryFilePicker() {
        val folderPath = StorageUtil.getInternalStorageAppFilesDirectoryAsFile(this)!!
        val files = folderPath.listFiles(RegexFileFilter("日記_.+\\.txt"))

        if (files == null || files.size == 0) {
            Toast.makeText(this, "ファイルが見つかりませんでした。", Toast.LENGTH_SHORT).show()
            return
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle("読み込むファイルを選択して下さい")

        // Names are stored in the same order as files, so the index the dialog reports for a tap
        // picks the matching File from the array passed to DialogClickListener2.
        val items = arrayOfNulls<String>(files.size)

        var i = 0
        for (file in files) {
            items[i++] = file.name
        }

        builder.setItems(items, DialogClickListener2(files, 7, this))

        val dialog = builder.create()
        dialog.setOnShowListener(FileListShowListener(dialog, this, files))
        dialog.show()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // Both draft items are forced visible each time the menu is prepared.
        menu.findItem(R.id.load_draft).setVisible(true).icon = IconLoader.createIcon(this, IconType.DOCS, 32, -6250336)
        menu.findItem(R.id.save_draft).setVisible(true).icon = IconLoader.createIcon(this, IconType.SAVE, 32, -6250336)
        val sendButton = findViewById(R.id.post_button) as Button
        // The send item's title mirrors the post button's text.
        menu.findItem(R.id.send).title = sendButton.text
        return true
    }

    /**
     * Items the base class does not handle fall through to the checks below. Every path returns
     * true, including the one for unknown items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (super.onOptionsItemSelected(item)) {
            return true
        }

        if (item.itemId == R.id.load_draft) {
            showDiaryFilePicker()

            return true
        }

        if (item.itemId == R.id.save_draft) {

            // Saving happens only after the user confirms with OK. The neutral button has no
            // listener and just closes the dialog.
            AlertDialog.Builder(this).setTitle("タイトルと本文を保存します。よろしいですか？")
                    .setPositiveButton("OK", DialogClickListener(1, this)).setNeutralButton("キャンセル", null).show()

            return true
        }

        return true
    }

    /**
     * Always reports the input as non-empty.
     */
    override fun isInputEmpty(): Boolean {
        return false
    }

    // the last spinner entry is the group choice
    override fun submitPost() {
        // Saves that entry's tag as the diary visibility, along with groupId and memberTitle, then
        // refreshes the group button from the spinner's current value.
        val item = spinnerItems[spinnerItems.size - 1]
        AppSettings.setDiaryPrivacyVisibility(item.tag)
        AppSettings.setDiaryPrivacyGroup(groupId, memberTitle)
        updateGroupButton()
    }
}
