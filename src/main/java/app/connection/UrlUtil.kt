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

    /** A menu row: title, URL, icon drawable and how its page is shown. */
    @JvmStatic
    fun createItem(menuId: ElementGroup, title: String, url: String, icon: Int, viewMode: ViewMode): ListItem {
        return ListItem(ElementKind.BASIC_ELEMENT, menuId, title, url, icon, viewMode)
    }

    /** An empty row (title, URL and date empty) the caller fills in; mask bit 2 files it under Other. */
    @JvmStatic
    fun createItem(menuId: ElementGroup?, title: String?, mask: Int): ListItem {
        return ListItem(ElementKind.BASIC_ELEMENT, menuId, mask).also { if (title != null) it.title = title }
    }

    /** A menu group header that opens a list of menu rows. */
    @JvmStatic
    fun createGroup(menuId: ElementGroup, title: String, url: String, icon: Int): ListItem {
        return ListItem(ElementKind.GROUP, menuId, title, url, icon)
    }

    /** A category header of a list page. */
    @JvmStatic
    fun createCategory(menuId: ElementGroup, title: String, url: String, icon: Int, viewMode: ViewMode): ListItem {
        return ListItem(ElementKind.CATEGORY, menuId, title, url, icon, viewMode)
    }

    /** A plain link row. */
    @JvmStatic
    fun createLinkEntry(title: String, url: String, icon: Int): ListItem {
        return ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, title, url, icon)
    }

    /** A community post row, as the new-posts list shows one: community, link, topic and date. */
    @JvmStatic
    fun createCommunityEntry(community: String, url: String, topic: String, date: String): ListItem {
        return ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, community, url, date, topic)
    }

    /** The shared OkHttp client. */
    @JvmStatic
    val httpClient: OkHttpClient
        get() = ServiceHolder.lazyDefault.value.lazyWorker.value

    @JvmStatic
    fun getOkHttpClient(): OkHttpClient = httpClient

    /**
     * The setting that points the app at a stand-in server: when the system property tkmv.server
     * holds a base URL, requests for the site's hosts go there with path and query kept, and the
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
                || host.endsWith(".mixi.net")
    }

    /** An http or https URL. */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"))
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
