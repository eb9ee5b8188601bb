/*
 * Holds the regular expressions used to route page URLs to parsers. Each one accepts http or https
 * and escapes literal dots. Each ends in .*, so any query string after the script name still
 * passes the whole-string matches() checks used by the parser.
 */
package tkmv.parser;

public final class UrlPatterns {
    public static final UrlPatterns INSTANCE = new UrlPatterns();
    public static final String URL_REGEX_NEW_ALBUM = "https?://mixi\\.jp/new_album\\.pl.*";
    public static final String URL_REGEX_RECENT_VOICE = "https?://mixi\\.jp/(recent_voice|list_voice)\\.pl.*";
    public static final String URL_REGEX_SHOW_FRIEND = "https?://mixi\\.jp/show_friend\\.pl.*";
    public static final String URL_REGEX_VIEW_ALBUM = "https?://mixi\\.jp/view_album\\.pl.*";
    public static final String URL_REGEX_VIEW_COMMUNITY = "https?://mixi\\.jp/view_community\\.pl.*";
    public static final String URL_REGEX_VIEW_DIARY = "https?://mixi\\.jp/view_diary\\.pl.*";
    public static final String URL_REGEX_VIEW_BBS_BBS_ONLY = "https?://mixi\\.jp/view_bbs\\.pl.*";
    public static final String URL_REGEX_VIEW_BBS_ENQUETE_ONLY = "https?://mixi\\.jp/view_enquete\\.pl.*";
    public static final String URL_REGEX_VIEW_BBS_EVENT_ONLY = "https?://mixi\\.jp/view_event\\.pl.*";
    /**
     * Union of the view_bbs, view_enquete and view_event patterns above, so a URL matching it
     * matches exactly one of them.
     */
    public static final String URL_REGEX_VIEW_BBS_ENQUETE_EVENT = "https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*";
    public static final String URL_REGEX_VIEW_VOICE = "https?://mixi\\.jp/view_voice\\.pl.*";
    public static final String URL_REGEX_VIEW_MESSAGE = "https?://mixi\\.jp/view_message\\.pl.*";
    /**
     * kind=community may appear anywhere after the script name, not only as the first parameter.
     */
    public static final String URL_REGEX_LIST_BOOKMARK_COMMUNITY = "https?://mixi\\.jp/list_bookmark\\.pl.*kind=community.*";
    public static final String URL_REGEX_LIST_ALBUM = "https?://photo\\.mixi\\.jp/(home|list_album)\\.pl.*";
    /**
     * The box segment must be inbox, outbox or noticebox, and the next segment must start with at
     * least one lowercase letter or digit.
     */
    public static final String URL_REGEX_VIEW_API_MESSAGE = "https?://api\\.mixi-platform\\.com/2/messages/@me/@(inbox|outbox|noticebox)/[0-9a-z]+.*";
    public static final String URL_REGEX_VIEW_NEWS = "https?://news\\.mixi\\.jp/view_news\\.pl.*";
    public static final String URL_REGEX_LIST_NEWS_HOME = "https?://news\\.mixi\\.jp/list_news\\.pl.*";
    public static final String URL_REGEX_LIST_NEWS_CATEGORY = "https?://news\\.mixi\\.jp/list_news_category\\.pl.*";
    public static final String URL_REGEX_LIST_NEWS_RANKING = "https?://news\\.mixi\\.jp/show_ranking\\.pl.*";

    private UrlPatterns() {
    }
}
