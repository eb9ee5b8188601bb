package tkmv.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tkmv.SiteRule
import tkmv.R

/** The detail screen (DetailActivity) against the stand-in site server, signed in as taro. */
@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
    @get:Rule val site = SiteRule()

    @Before fun signIn() = site.signIn()

    private fun idleUntil(condition: () -> Boolean) = site.idleUntil(10_000, condition)

    private fun open(url: String): DetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).setData(Uri.parse(url))
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    private fun html(activity: DetailActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL?.data ?: ""

    private fun bridge(activity: DetailActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("tkmv") as app.ui.handlers.DetailJsBridge

    @Test fun diaryPageIsRenderedFromTheSite() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        assertTrue(html(activity).contains("いいですね！"))
    }

    @Test fun diaryLikeGoesToTheSiteAndTheReloadedPageShowsIt() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5002&owner_id=1003")
        idleUntil { html(activity).contains("ついに買いました") }
        val before = html(activity)
        assertFalse(before.contains("山田"))
        bridge(activity).doDiaryIine()
        idleUntil { html(activity) != before }
        assertTrue(html(activity), html(activity).contains("山田"))
    }

    @Test fun photoLinkOpensTheImageViewerWhichLoadsTheImage() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        val webView = activity.findViewById<WebView>(R.id.web_view)
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://ic.photo.mixi.jp/picture/1002_8101_l.jpg"))
        val started = shadowOf(activity).nextStartedActivity
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, started).setup().windowFocusChanged(true).get()
        val image = viewer.findViewById<jp.quasatro.ui.MyImageView>(R.id.imageView)
        idleUntil { (image.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap != null }
        assertEquals(48, (image.drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }
}
