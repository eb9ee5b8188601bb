package tkmv.parser

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import tkmv.parser.data.PageInfo

/**
 * Reads the page links of a fetched page: the pager blocks (div.pageList01/02/03 and the diary's
 * .DIARY_paging02), whose links whose text holds 前 or 次 are the previous and next pages, and the
 * links to the community's topics, events and enquetes.
 */
object PagerUtil {

    enum class GET_PAGES_TYPE {
        ALL,
        PAGE_NUMBER_ONLY,
        TOPIC_EVENT_ENQUETE_ONLY
    }

    class CommunityPageInfo(val previousPageInfo: PageInfo?, val nextPageInfo: PageInfo?)

    private const val PAGER_LINKS =
        "div.pageList01 a[href], div.pageList02 a[href], div.pageList03 a[href], .DIARY_paging02 a[href]"
    private val TOPIC_URL = Regex("""https?://mixi\.jp/view_(bbs|event|enquete)\.pl\?.*""")
    private val TOPIC_KEY = Regex("""view_(bbs|event|enquete)\.pl\?(?:.*&)?id=([0-9]+)""")

    private fun parse(location: String?, html: String?): Document =
        Jsoup.parse(html ?: "", location ?: "https://mixi.jp/")

    /** Links of the pager blocks, absolute, without the current page and repeats. */
    private fun pagerLinks(location: String?, doc: Document): List<PageInfo> =
        doc.select(PAGER_LINKS)
            .map { PageInfo(it.text().trim(), it.absUrl("href")) }
            .filter { it.url.isNotEmpty() && it.url != location }
            .distinctBy { it.url }

    /** Links to other topics, events and enquetes (not pager links), with their titles. */
    private fun topicLinks(location: String?, doc: Document): List<PageInfo> {
        val current = location?.let { topicKey(it) }
        return doc.select("a[href]").not(PAGER_LINKS)
            .map { PageInfo(it.text().trim(), it.absUrl("href")) }
            .filter { it.name.isNotEmpty() && TOPIC_URL.matches(it.url) && topicKey(it.url) != current }
            .distinctBy { it.url }
    }

    /** Script and id of a topic, event or enquete URL, e.g. "bbs:11". */
    private fun topicKey(url: String): String? =
        TOPIC_KEY.find(url)?.let { it.groupValues[1] + ":" + it.groupValues[2] }

    @JvmStatic
    fun getPages(location: String?, html: String?, type: GET_PAGES_TYPE): ArrayList<PageInfo> {
        val doc = parse(location, html)
        val pages = ArrayList<PageInfo>()
        if (type != GET_PAGES_TYPE.TOPIC_EVENT_ENQUETE_ONLY) {
            pages.addAll(pagerLinks(location, doc))
        }
        if (type != GET_PAGES_TYPE.PAGE_NUMBER_ONLY) {
            pages.addAll(topicLinks(location, doc).filter { t -> pages.none { it.url == t.url } })
        }
        return pages
    }

    @JvmStatic
    fun getCommunityPreviousNextPage(location: String?, html: String?): CommunityPageInfo {
        val links = pagerLinks(location, parse(location, html))
        return CommunityPageInfo(links.firstOrNull { it.name.contains("前") }, links.firstOrNull { it.name.contains("次") })
    }

    @JvmStatic
    fun getPagesForBbs(location: String?, html: String?, type: GET_PAGES_TYPE, commInfo: CommunityPageInfo): Collection<PageInfo> =
        pagesOf("view_bbs.pl", location, html, type, commInfo)

    @JvmStatic
    fun getPagesForEvent(location: String?, html: String?, type: GET_PAGES_TYPE, commInfo: CommunityPageInfo): Collection<PageInfo> =
        pagesOf("view_event.pl", location, html, type, commInfo)

    @JvmStatic
    fun getPagesForEnquete(location: String?, html: String?, type: GET_PAGES_TYPE, commInfo: CommunityPageInfo): Collection<PageInfo> =
        pagesOf("view_enquete.pl", location, html, type, commInfo)

    /** The pages of this kind of community page, less the previous and next page links. */
    private fun pagesOf(script: String, location: String?, html: String?, type: GET_PAGES_TYPE, commInfo: CommunityPageInfo): Collection<PageInfo> =
        getPages(location, html, type).filter {
            it.url.contains(script) && it.url != commInfo.previousPageInfo?.url && it.url != commInfo.nextPageInfo?.url
        }
}
