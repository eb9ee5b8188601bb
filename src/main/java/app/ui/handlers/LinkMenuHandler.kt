package app.ui.handlers

import android.os.Handler
import android.os.Looper
import android.os.Message
import icon.IconType
import tkmv.ui.DetailActivity

/**
 * Receives the link under a long press (WebViewLongClickListener asks the WebView with message
 * 101) and offers what to do with it: open it here, open it in another app, save the image, or
 * block the user of a profile link.
 */
class LinkMenuHandler(private val activity: DetailActivity) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        if (msg.what != 101) {
            return
        }
        val data = msg.data
        val url = data.getString("url")
        val title = data.getString("title")
        val src = data.getString("src")
        activity.getLogger().ii("long tap link [" + url + "][" + title + "][" + src + "]")
        if (url == null && src == null) {
            return
        }

        val builder = ListDialogBuilder(activity)
        builder.builder.setTitle(title ?: url ?: src)
        if (url != null) {
            builder.addItemWithIcon(IconType.BROWSER, "リンクを開く", DetailActionFunction(activity, url, 2))
            builder.addItemWithIcon(IconType.POPUP, "外部アプリで開く", DetailActionFunction(activity, url, 3))
            if (Regex("https?://mixi\\.jp/show_friend\\.pl.*").matches(url)) {
                builder.addItemWithIcon(IconType.BLOCK, "ユーザーをブロック", DetailActionFunction(activity, url, 1))
            }
        }
        if (src != null) {
            builder.addItemWithIcon(IconType.DOWNLOAD, "画像を保存", DetailActionFunction(activity, src, 0))
        }
        builder.create2().show()
    }
}
