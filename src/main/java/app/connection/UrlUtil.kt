package app.connection

import app.fetch.ServiceHolder
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.ViewMode

object UrlUtil {

    // --- ListItem factories for menu entries and list headers ---

    /** A menu entry that opens url in the given way. */
    @JvmStatic
    fun createItem(group: ElementGroup, title: String, url: String, iconResId: Int, viewMode: ViewMode): ListItem =
        ListItem(ElementKind.CATEGORY, group, title, url, iconResId, viewMode)

    /**
     * A blank row. mask works like a Kotlin default-argument mask: bit 1 set gives BASIC_ELEMENT
     * instead of kind, bit 2 set gives ElementGroup.Other instead of group.
     */
    @JvmStatic
    fun createItem(kind: ElementKind?, group: ElementGroup?, mask: Int): ListItem =
        ListItem(if (mask and 1 != 0 || kind == null) ElementKind.BASIC_ELEMENT else kind, group, mask)

    /** A folder entry whose children are in items. */
    @JvmStatic
    fun createGroup(group: ElementGroup, title: String, url: String, iconResId: Int): ListItem =
        ListItem(ElementKind.GROUP, group, title, url, iconResId, ViewMode.ViewWithMainView)

    /** A list header that can also be opened. */
    @JvmStatic
    fun createCategory(group: ElementGroup, title: String, url: String, iconResId: Int, viewMode: ViewMode): ListItem =
        ListItem(ElementKind.CATEGORY, group, title, url, iconResId, viewMode)

    /**
     * A plain link row with no icon. mask is a Kotlin default-argument mask, as in createItem: the
     * caller's 12 (bits 4 and 8) leaves the icon (0, none) and the view mode at their defaults.
     */
    @JvmStatic
    fun createLinkEntry(title: String, url: String, mask: Int): ListItem =
        ListItem(ElementKind.CATEGORY, ElementGroup.Other, title, url, 0)

    /** A community post row: the community's name over the topic title. */
    @JvmStatic
    fun createCommunityEntry(communityName: String, communityUrl: String, topicTitle: String, date: String): ListItem =
        ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, communityName, communityUrl, date, topicTitle)

    /** The shared OkHttp client. */
    @JvmStatic
    val httpClient: OkHttpClient
        get() = ServiceHolder.lazyDefault.value.lazyWorker.value

    @JvmStatic
    fun getOkHttpClient(): OkHttpClient = httpClient

    /**
     * The setting that points the app at a stand-in server: when the system property tkmv.server
     * holds a base URL, requests for the site's hosts and the ad-config download host go there with path and query kept, and the
     * original host travels in X-Forwarded-Host. Read on every request; unset, nothing changes.
     */
    @JvmField
    val serverSetting = Interceptor { chain ->
        val request = chain.request()
        val base = System.getProperty("tkmv.server")?.toHttpUrlOrNull()
        val host = request.url.host
        if (base == null || !isSiteHost(host)) {
            chain.proceed(request)
        } else {
            val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            chain.proceed(request.newBuilder().url(url).header("X-Forwarded-Host", host).build())
        }
    }

    private fun isSiteHost(host: String): Boolean {
        return host == "mixi.jp" || host.endsWith(".mixi.jp") || host.endsWith(".mixi-platform.com")
                || host.endsWith(".mixi.net") || host == "downloads.example"
    }

    /**
     * A URL a WebView shows, as android.webkit.URLUtil.isValidUrl tells it: http(s), and also
     * about:blank, the URL of a page the detail screen renders itself.
     */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        return android.webkit.URLUtil.isValidUrl(url)
    }

    /** A page of the site itself (mixi.jp or one of its subdomains). */
    @JvmStatic
    fun isInternalUrl(url: String?): Boolean {
        val host = if (isValidUrl(url)) url!!.toHttpUrlOrNull()?.host else null
        return host != null && (host == "mixi.jp" || host.endsWith(".mixi.jp"))
    }

    /** A URL the app's own clients can fetch: the site's pages or its Graph API. */
    @JvmStatic
    fun isSupportedUrl(url: String?): Boolean {
        return isInternalUrl(url) || (isValidUrl(url) && url!!.toHttpUrlOrNull()?.host?.endsWith(".mixi-platform.com") == true)
    }

    /** A page the detail view turns into its own HTML. */
    @JvmStatic
    fun isParsableUrl(url: String?): Boolean {
        return url != null && Regex(
            "https?://(mixi\\.jp/(view_(bbs|enquete|event|diary|community|album|voice)|recent_voice|list_voice)\\.pl"
                    + "|news\\.mixi\\.jp/view_news\\.pl|photo\\.mixi\\.jp/(home|list_album)\\.pl"
                    + "|api\\.mixi-platform\\.com/2/messages/@me/@(inbox|outbox|noticebox)/[0-9a-z]+).*"
        ).matches(url)
    }
}
