/*
 * Runs sign-in end to end under Robolectric against the server SiteRule provides. The login screen
 * or MixiAuthHelper's dialog loads an authorize URL into a WebView. authorizeInBrowser then plays
 * the browser: it posts the login form and accepts that page with a plain HTTP client, then hands
 * the redirect back to the WebView client. Results are read from the "TkViewer" preferences, where
 * tokens, cookies and the first-login flag end up. API calls go through fetch, which keeps the
 * main looper running until MixiApiClient's callback has delivered.
 */
package app.connection

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import android.content.Context
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import app.fetch.FetchResult
import app.fetch.FetchResultType
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.webview.AppUtilityHandler
import jp.quasatro.util.MyContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowAlertDialog
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.ViewMode
import tkmv.ui.LoginActivity
import org.robolectric.shadows.ShadowDialog
import tkmv.SiteRule
import tkmv.R

/** Sign-in and the requests that carry it, against the stand-in site server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * SiteRule supplies the server the requests reach and the idleUntil helper the tests use to
     * wait for background work.
     */
    @get:Rule val site = SiteRule()
    private val server get() = site.server
    /**
     * A getter rather than a stored value, so the preferences come from whatever context MyContext
     * holds when read, which setUp sets before each test.
     */
    private val prefs get() = MyContext.getContext().getSharedPreferences("TkViewer", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        MyContext.setContext(RuntimeEnvironment.getApplication())
    }

    /**
     * Hands the condition to SiteRule.idleUntil with a bound of 10_000 so no wait runs unbounded.
     */
    private fun idleUntil(condition: () -> Boolean) = site.idleUntil(10_000, condition)

    private fun openDialog(onResult: (Boolean) -> Unit): WebView {
        // A bare AppCompatActivity hosts the dialog, with the AppCompat theme set on it before the
        // dialog is shown from it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        // onResult receives the dialog's outcome; cancellingTheDialogReportsFalse shows it gets
        // false on cancel.
        MixiAuthHelper(activity, true).showAuthDialog(onResult)
        return ShadowDialog.getLatestDialog().findViewById(R.id.auth_web_view)
    }

    /** The browser's part: sign in at the site, agree on the authorize page, hand its redirect to the WebView client. */
    private fun authorizeInBrowser(webView: WebView): String {
        // Robolectric fetches nothing into the WebView, so the authorize URL the dialog loaded is
        // only read back from the shadow.
        val authorizeUrl = shadowOf(webView).lastLoadedUrl
        assertTrue(authorizeUrl.startsWith("https://mixi.jp/connect_authorize.pl?"))
        // Redirects are not followed, so the Set-Cookie of the login reply and the Location of the
        // accept reply can be read directly.
        val browser = UrlUtil.httpClient.newBuilder().followRedirects(false).build()
        val login = browser.newCall(Request.Builder().url("https://mixi.jp/login.pl")
            .post(FormBody.Builder().add("email", "taro@example.com").add("password", "taro-pass").build()).build()).execute()
        // Only the name=value part before the first ';' is kept, e.g. "session=abc; Path=/" gives
        // "session=abc".
        val cookie = login.header("Set-Cookie")!!.substringBefore(";")
        // Puts the session into the WebView cookie store, as a browser would hold it after signing
        // in.
        CookieManager.getInstance().setCookie("https://mixi.jp/", cookie)
        // Adding accept=1 to the authorize URL is the user's agreement; the reply is a redirect
        // whose Location carries the result.
        val agree = browser.newCall(Request.Builder().url("$authorizeUrl&accept=1").header("Cookie", cookie).build()).execute()
        // Must return true: the client takes the redirect itself instead of letting the WebView
        // load it, and that is what leads to the tokens and cookies being stored.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, agree.header("Location")!!))
        return cookie
    }

    private fun latestAuthWebView(): WebView = ShadowDialog.getLatestDialog().findViewById(R.id.auth_web_view)

    @Test
    fun firstLoginThroughTheLoginScreenStoresTokensAndReturnsOk() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // button_login opens the auth dialog, whose WebView latestAuthWebView then finds.
        login.findViewById<Button>(R.id.button_login).performClick()

        val cookie = authorizeInBrowser(latestAuthWebView())
        // The screen finishes only after the background sign-in completes, so the test waits on
        // isFinishing rather than idling once.
        idleUntil { login.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(prefs.getBoolean("initial_login_done", false))
        assertNotNull(prefs.getString("APIAccessToken20130627", null))
        assertNotNull(prefs.getString("APIRefreshToken", null))
        // The saved cookie JSON must hold the session value, the part after '=' of the cookie
        // authorizeInBrowser used.
        assertTrue(prefs.getString("mixi_cookies", "")!!.contains(cookie.substringAfter("=")))

        // The new token is accepted by the Graph API.
        val answer = fetch(MixiApiClient("https://api.mixi-platform.com/2/people/@me/@self", HttpMethod.Get, AppUtilityHandler(11), null))
        // A SUCCESS result with "1001" in its body shows the freshly stored access token is
        // accepted.
        assertEquals(FetchResultType.SUCCESS, answer.type)
        assertTrue(answer.responseText.contains("1001"))
    }

    @Test
    fun theLoginScreenCancelButtonReturnsCanceled() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // button_mixi finishes the screen at once with RESULT_CANCELED, with no dialog and no
        // request.
        login.findViewById<Button>(R.id.button_mixi).performClick()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
    }

    @Test
    fun aLoggedOutPageOnTheMainScreenOffersTheLoginAgainAndRetries() {
        val app = RuntimeEnvironment.getApplication()
        prefs.edit().putBoolean("initial_login_done", true).commit()
        val main = Robolectric.buildActivity(TkMixiViewer::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // After start-up the saved cookies are replaced with a session the server does not know,
        // so the next page fetch comes back logged out.
        prefs.edit().putString("mixi_cookies", "[{\"name\":\"session\",\"value\":\"gone\"}]").commit()
        // mRetryCount starts at 1 here; the test later waits for it to reach 0 as the sign that
        // the page was fetched again.
        main.setMNetworking(false)
        main.mRetryCount = 1

        main.doDownloadByThread(ListItem(ElementKind.CATEGORY, ElementGroup.MyDiary, "日記", "https://mixi.jp/list_diary.pl", 0, ViewMode.ViewWithMainView))
        // The error dialog comes from a background fetch, so the test waits until it is actually
        // showing.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        val failed = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("mixiログインエラー", shadowOf(failed).title)
        // The logged-out reply must also have removed the saved cookies.
        assertEquals(null, prefs.getString("mixi_cookies", null))

        // "ログイン": sign in again, then the page is fetched again with the new session.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button opens the auth dialog; idling lets it appear before its WebView is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        authorizeInBrowser(latestAuthWebView())
        idleUntil { main.mRetryCount == 0 }
        assertNotNull(prefs.getString("mixi_cookies", null))
    }

    @Test
    fun cancellingTheDialogReportsFalse() {
        var result: Boolean? = null
        openDialog { result = it }
        // cancel, not dismiss, so the cancel path runs; the result is set only once the main
        // looper has run.
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, result)
    }

    @Test
    fun theDialogWebViewCarriesTheSavedCookies() {
        // Saved cookies are a JSON array of objects with name, value, domain and path.
        prefs.edit().putString("mixi_cookies", "[{\"name\":\"session\",\"value\":\"s-taro\",\"domain\":\".mixi.jp\",\"path\":\"/\"}]").commit()
        openDialog { }
        // Opening the dialog must have copied the saved cookie into the WebView cookie store for
        // the site.
        assertTrue(CookieManager.getInstance().getCookie("https://mixi.jp/")!!.contains("session=s-taro"))
    }

    private fun fetch(client: MixiApiClient): FetchResult {
        var answer: FetchResult? = null
        // deliverResult runs in a coroutine on Dispatchers.Main, which Robolectric runs on the
        // main looper, so idleUntil drives it until the callback sets answer.
        CoroutineScope(Dispatchers.Main).launch { client.deliverResult { answer = it } }
        idleUntil { answer != null }
        return answer!!
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheRequestRetried() {
        // at-old is expected to be refused and rt-taro to be refreshable, so the client must
        // refresh once, retry, and store a new access token.
        prefs.edit().putString("APIAccessToken20130627", "at-old").putString("APIRefreshToken", "rt-taro").commit()

        val answer = fetch(MixiApiClient("https://api.mixi-platform.com/2/people/@me/@self", HttpMethod.Get, AppUtilityHandler(11), null))

        assertEquals(FetchResultType.SUCCESS, answer.type)
        assertNotEquals("at-old", prefs.getString("APIAccessToken20130627", null))
    }

    @Test
    fun aTokenThatCannotBeRefreshedAsksForAuthorization() {
        // With a refresh token the server does not know, the refresh fails and the result is
        // REFRESH_API_AUTH_CODE, asking for a new authorization instead of failing outright.
        prefs.edit().putString("APIAccessToken20130627", "at-old").putString("APIRefreshToken", "unknown").commit()

        val answer = fetch(MixiApiClient("https://api.mixi-platform.com/2/people/@me/@self", HttpMethod.Get, AppUtilityHandler(11), null))

        assertEquals(FetchResultType.REFRESH_API_AUTH_CODE, answer.type)
    }
}
