/*
 * Builds the screen for posting a short status ("つぶやき") with an optional photo, and handles the
 * server's reply to that post. onCreate fills the privacy Spinner from spinnerItems, preselecting
 * the saved "VoicePrivacyVisibility" value. It sets up the body box and draft, restores a photo
 * from the "URI" extra, and wires the buttons. submitPost writes groupId and memberTitle back to
 * the default SharedPreferences under the same keys onCreate reads, then refreshes the group
 * button. The companion handlePostResponse takes the response body and status line. It throws
 * ApiException unless the status line holds "200 OK". On success it deletes the draft files and
 * finishes with RESULT_OK.
 */
package tkmv.compose

import tkmv.R

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.preference.PreferenceManager
import app.activity.ApiException
import app.activity.AppSettings
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import tkmv.model.TextTag
import app.compose.BasePostActivity
import app.compose.SpinnerSelectionListener
import app.compose.VoicePostClickListener
import app.tracking.MixiUtils
import app.viewer.MultiScreenClickListener

class ComposeActivityForVoice : BasePostActivity() {

    /**
     * Prefix for this screen's drafts; the two draft files deleted in handlePostResponse start
     * with this same "voice_update_" text.
     */
    override fun getDraftKey(): String = "voice_update_"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_compose_for_voice)

        val extras = intent.extras

        baseTitle = "つぶやき"
        supportActionBar!!.title = baseTitle

        // プライバシー

        spinnerItems.clear()
        // Order matters: index 2 is "friends", which matches both the preference default and the
        // setSelection(2) fallback. The plain "グループ" entry added after these stays last, and
        // submitPost reads it by position.
        spinnerItems.add(TextTag("全体に公開", "everyone"))
        spinnerItems.add(TextTag("友人の友人まで公開", "friends_of_friends"))
        spinnerItems.add(TextTag("友人まで公開", "friends"))
        spinnerItems.add(TextTag("仲良しに公開", "top_friends"))

        // When the preference has never been written, this is "friends", so the loop below selects
        // index 2.
        val voicePrivacyVisibilityValue = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
            .getString("VoicePrivacyVisibility", "friends")
        run {
            val context = MyContext.getContext()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val voicePrivacyGroupName: String? = prefs.getString("VoicePrivacyGroupName", null)
            val voicePrivacyGroupVisibility = voicePrivacyVisibilityValue

            // The named group entry is added only when both a saved group name exists and the
            // saved visibility is "group". Example: name "A" with visibility "group" gives
            // everyone, friends_of_friends, friends, top_friends, "グループ(A)", "グループ". The loop then
            // stops at index 4, the first "group" tag.
            if (voicePrivacyGroupName != null && "group" == voicePrivacyGroupVisibility) {
                // グループがある場合は名前も控える
                spinnerItems.add(TextTag("グループ(" + voicePrivacyGroupName + ")", "group"))

                // 変数にセットする
                memberTitle = voicePrivacyGroupName

                val prefs2 = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
                val voicePrivacyGroupType: String? = prefs2.getString("VoicePrivacyGroupType", null)
                // A missing saved group type leaves groupId as an empty string rather than null.
                groupId = voicePrivacyGroupType ?: ""
            }
        }
        // グループ
        spinnerItems.add(TextTag("グループ", "group"))

        // Spinnerで公開範囲の選択肢を指定する

        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        for (spinnerItem in spinnerItems) {
            adapter.add(spinnerItem.text)
        }


        val spinner = findViewById<Spinner>(R.id.spinner_privacy_info)
        spinner.adapter = adapter
        // Fallback used when no item's tag equals the saved value; the loop below overrides it on
        // the first match.
        spinner.setSelection(2)

        // 前回選択したやつを選ぶ
        for (index in spinnerItems.indices) {
            val spinnerItem = spinnerItems[index]
            if (spinnerItem.tag == voicePrivacyVisibilityValue) {
                spinner.setSelection(index)
                break
            }
        }


        spinner.onItemSelectedListener = SpinnerSelectionListener(this, 2)



        // グループ選択ボタンをセットアップ
        updateGroupButtonVisibility()




        findViewById<Button>(R.id.btn_select_group)
            .setOnClickListener(MultiScreenClickListener(3, this))

        val commentEditText = findViewById<EditText>(R.id.body_input)

        // ヒントメッセージを設定する
        run {
            commentEditText.hint = "今なにしてる？"
        }

        // 最大文字数を指定する
        BasePostActivity.setMaxLength(commentEditText, 1500)

        // 編集された際に Draft を更新する
        setupBodyTextWatcher()

        // 本文の復帰
        BasePostActivity.restoreBody(commentEditText, extras!!)

        // 端末依存の絵文字サポート
        BasePostActivity.allowEmoji(commentEditText)

        commentEditText.requestFocus()




        val postButton = findViewById<Button>(R.id.btn_send_comment)
        postButton.text = "写真"

        val voiceButton = findViewById<Button>(R.id.btn_ok)
        val showComposeButtonAtLeftSide = AppSettings.showComposeButtonAtLeftSide
        MyLog.dd("投稿ボタンの左側表示 [${showComposeButtonAtLeftSide.value}]")
        // removeView must come before addView, since a View that still has a parent cannot be
        // added again. Re-adding at index 0 makes it the first child of the LinearLayout.
        if (showComposeButtonAtLeftSide.value) {
            // 左に「キャンセル」ボタン、右に「つぶやく」ボタン

            val buttonLayout = findViewById<LinearLayout>(R.id.layout_buttons)

            buttonLayout.removeView(voiceButton)
            buttonLayout.addView(voiceButton, 0)
        }
        voiceButton.text = "つぶやく"
        voiceButton.setOnClickListener(VoicePostClickListener(this))

        setupPhotoClicks()

        photoState.photoName1 = "photo"

        // intent から画像データを取得する
        val imageUri = extras.getParcelable<Uri>("URI")
        // The photo slot is filled only when the "URI" extra is present; otherwise slot 1 stays
        // empty.
        imageUri?.let { uri -> photoState.showPhoto(1, uri) }

        // TITLE が指定されていればタイトルも設定する
        if (extras.containsKey("TITLE")) {
            // A "TITLE" extra replaces the "つぶやき" title set at the start; a present key with a
            // null value throws because of !!.
            baseTitle = extras.getString("TITLE")!!
            supportActionBar!!.title = baseTitle
        }

        val cancelButton = findViewById<Button>(R.id.btn_cancel)
        cancelButton.setOnClickListener(cancelListener)
    }

    /**
     * Copies btn_ok's label ("つぶやく", set in onCreate) to the menu's send item, so both show the
     * same action.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        // ボタンの状態をメニューに反映する

        val previewButton = findViewById<Button>(R.id.btn_ok)
        val item = menu.findItem(R.id.send)
        item.title = previewButton.text

        return true
    }

    override fun onResume() {
        super.onResume()
        MyLog.dd("")
    }


    /**
     * The screen counts as empty only when the body has no text and no photo is in slot 1; either
     * one alone makes it non-empty.
     */
    override fun isInputEmpty(): Boolean {
        val commentEditText = findViewById<EditText>(R.id.body_input)
        return (commentEditText.text.toString().isEmpty()
                && !photoState.photo1Selected)
    }

    override fun submitPost() {
        // 末尾の「グループ」を公開範囲として保存する
        val groupItem = spinnerItems[spinnerItems.size - 1]
        AppSettings.setVoicePrivacyVisibility(groupItem.tag)

        // 選択されたグループを保存する
        val groupId = this.groupId
        val memberTitle = this.memberTitle
        MyLog.d("setVoicePrivacyGroupTypeName:$groupId,$memberTitle")
        val prefs = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
        val editor = prefs.edit()
        // These keys are the ones onCreate reads back to build the named group entry and restore
        // groupId.
        editor.putString("VoicePrivacyGroupType", groupId)
        editor.putString("VoicePrivacyGroupName", memberTitle)
        // apply() commits to memory at once and writes to disk in the background, without a
        // success result.
        editor.apply()

        updateGroupButtonVisibility()
    }

    fun updateGroupButtonVisibility() {
        // "friends" is the fallback value passed in; anything other than "group" hides the button
        // with GONE, so it takes no layout space.
        val visibility = getSelectedSpinnerValue("friends")
        val button = findViewById<Button>(R.id.btn_select_group)
        if (visibility == "group") {
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0

        @JvmStatic
        @Throws(ApiException::class)
        fun handlePostResponse(
            activity: ComposeActivityForVoice,
            response: String,
            statusLine: String
        ) {
            // レスポンスをファイルに保存する
            IOUtil.dumpFileToInternalStorageAppFilesDirectory("post_response_voice_update.json", response)


            // プログレス解除
            activity.dismissProgress()

            // Success is a substring test: "HTTP/1.1 200 OK" passes, while "HTTP/1.1 201 Created"
            // or an empty status line logs the error event and throws.
            if (!statusLine.contains("200 OK")) {
                MixiUtils.logSelectItemEvent("/error/voice_update/_failed_to_post_voice")
                throw ApiException("つぶやきに失敗しました・・・")
            }

            Toast.makeText(activity, "つぶやきました", Toast.LENGTH_SHORT)
                .show()

            // draftをクリアする
            IOUtil.deleteInternalStorageAppFile(
                activity.applicationContext,
                "voice_update_draft_title.txt"
            )
            // Both the title and body draft files are removed, so the next compose starts without
            // a restored draft.
            IOUtil.deleteInternalStorageAppFile(
                activity.applicationContext,
                "voice_update_draft_body.txt"
            )


            // An empty Intent goes back with RESULT_OK, so the caller gets only the result code.
            activity.setResult(Activity.RESULT_OK, Intent())
            activity.finish()
        }
    }


}
