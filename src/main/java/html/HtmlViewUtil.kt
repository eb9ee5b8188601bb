package html

import android.text.Html
import android.widget.TextView

/**
 * Shows HTML in a TextView.
 */
object HtmlViewUtil {
    /** The text view shows [html] rendered, its images fetched through [imageGetter]. */
    @JvmStatic
    fun setHtmlText(view: TextView, html: String, imageGetter: Html.ImageGetter) {
        view.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
    }
}
