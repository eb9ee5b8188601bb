/*
 * Shows a photo from the file named by the "IMAGE_FILE_PATH" extra and lets the user write a short
 * comment on it. onCreate needs intent extras and that key: without extras, !! throws
 * NullPointerException, and without the path it throws IllegalArgumentException. The image fades
 * in, the 50-character body is tied to the "photo_comment_" draft, and the comment, photo-menu and
 * cancel buttons get their listeners. onPrepareOptionsMenu copies the comment button's label to
 * the send menu item. isInputEmpty checks only the text.
 */
package tkmv.compose

import tkmv.R

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Menu
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import app.compose.BasePostActivity
import app.viewer.MultiClickListener
import app.viewer.MultiScreenClickListener

/**
 * 写真コメントコントローラ
 */
class PhotoCommentActivity : BasePostActivity() {

    /**
     * Draft prefix kept apart from the status and status-comment drafts.
     */
    override fun getDraftKey(): String = "photo_comment_"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_comment)

        val extras = intent.extras!!

        // IMAGE_FILE_PATH を intent から取得する
        val imageFilePath = extras.getString("IMAGE_FILE_PATH")
            ?: throw IllegalArgumentException("no IMAGE_FILE_PATH")

        // 画像をセット
        val imageView = findViewById<ImageView>(R.id.image_view_photo_comment_image)
        // BitmapFactory.decodeFile returns null for a file it cannot decode, and that leaves the
        // ImageView blank without an error.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFilePath))

        // イメージにアニメーションしてみる
        run {
            // AlphaAnimation を作成(透明→不透明)
            val anim = AlphaAnimation(0.1f, 1.0f)

            // アニメーション時間(ミリ秒)
            anim.duration = 500

            imageView.animation = anim
        }

        // コメントEditText
        val commentEditText = findViewById<EditText>(R.id.body_input)
        commentEditText.hint = "コメントを入力する"

        // 最大文字数を指定する
        BasePostActivity.setMaxLength(commentEditText, 50)

        // 編集された際に Draft を更新する
        setupBodyTextWatcher()

        // 本文の復帰
        BasePostActivity.restoreBody(commentEditText, extras)
        // Focus is requested after the draft is restored, so the restored text is in the focused
        // field.
        commentEditText.requestFocus()

        // コメントボタン
        run {
            val commentButton = findViewById<Button>(R.id.btn_compose_ok)
            commentButton.setOnClickListener(
                MultiClickListener(commentEditText, 5, this)
            )
        }

        // 写真メニュー
        run {
            val photoButton = findViewById<Button>(R.id.btn_photo)
            photoButton.setOnClickListener(
                MultiScreenClickListener(5, this)
            )
        }

        // キャンセル
        run {
            val cancelButton = findViewById<Button>(R.id.btn_cancel)
            cancelButton.setOnClickListener(cancelListener)
        }
    }


    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        // ボタンの状態をメニューに反映する

        val sendCommentButton = findViewById<Button>(R.id.btn_compose_ok)
        val item = menu.findItem(R.id.send)
        item.title = sendCommentButton.text

        return true
    }


    override fun isInputEmpty(): Boolean {
        // 本文が空かどうか

        val commentEditText = findViewById<EditText>(R.id.body_input)
        // A selected image does not count as input here; only an empty comment makes the screen
        // empty.
        return commentEditText.text.toString().isEmpty()
    }

    override fun submitPost() {
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
