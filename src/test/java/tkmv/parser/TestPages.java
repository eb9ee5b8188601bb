/*
 * Supplies test input for page parsers as fixed strings: HTML fragments and whole pages in the
 * markup each parser reads, JSON bodies for list and notice endpoints, and a script block carrying
 * session values. setUp binds MyContext to the Robolectric test application and resets static
 * ViewerPrefs state, which would otherwise carry over between tests run in one JVM. option fills
 * an Article's text fields with colour codes rather than article data. The strings share
 * identifiers so results can be cross-checked: member 100 appears in GATEWAY, HOME, MY_DIARIES and
 * NOTICE_JSON, and community 9 in HOME, NEW_BBS, BOOKMARKS, COMMUNITIES and BBS_COMMENTS. Dates
 * come in several shapes: 04月01日, 04/08 09:00, an ISO timestamp with offset, and the
 * fourteen-digit postTime 20200401102030. INBOX_JSON and FRIENDS_JSON each report itemsPerPage 1
 * with one entry but totalResults of 3 and 2, so a reader of them sees further pages.
 */
package tkmv.parser;

import android.app.Application;

import app.activity.ViewerPrefs;
import jp.quasatro.util.MyContext;
import org.robolectric.RuntimeEnvironment;
import tkmv.model.Article;

/** Small pages in the forms the parsers read, shared by the parser tests. */
final class TestPages {
    /**
     * Only static members are used, so the constructor is private and nothing creates an instance.
     */
    private TestPages() {
    }

    /**
     * Resets the static state in MyContext and ViewerPrefs and returns the test application for
     * use as a Context. It works only inside a Robolectric test, since
     * RuntimeEnvironment.getApplication needs one running. Calling it again is harmless, as each
     * call assigns the same values.
     */
    static Application setUp() {
        // Robolectric gives each test its own application object, so the context handed on below
        // changes from test to test.
        Application app = RuntimeEnvironment.getApplication();
        // Repeated on every setUp because the application differs per test and MyContext is
        // reached through a static method, not through an instance.
        MyContext.setContext(app);
        // valueCache is static, so it is emptied before the fields below are assigned; entries
        // from an earlier test in the same JVM would otherwise still be there.
        ViewerPrefs.valueCache.clear();
        // expandTopItems is a value holder set through setValue rather than by assignment; it is
        // true for every test.
        ViewerPrefs.expandTopItems.setValue(true);
        // Reset to null rather than to an empty collection, so every test starts with this field
        // unset.
        ViewerPrefs.expandedTopicIds = null;
        // Both flags are forced to false so that a value switched on by another test in the same
        // JVM cannot reach this one.
        ViewerPrefs.showHints = false;
        ViewerPrefs.debugMode = false;
        return app;
    }

    /** Detail-view colours as the design settings pass them. */
    static Article option() {
        // Each of the four text fields gets a different colour, #e00001 to #e00004, differing only
        // in the last digit, so a test can tell from the output which field supplied which colour.
        Article a = new Article();
        a.name = "#e00001";
        a.url = "#e00002";
        a.iconUrl = "#e00003";
        a.date = "#e00004";
        // The only number set here; every other field keeps whatever Article's constructor gives
        // it.
        a.rating = 100;
        return a;
    }

    /**
     * A script block whose body is a JSON object wrapped in <!-- and -->, so the object has to be
     * taken from between those markers before it can be read as JSON. It holds post key PK1,
     * member 100, auth key AK1 and is_timeline 1. HOME places this string directly after <body>,
     * so HOME carries the same values.
     */
    static final String GATEWAY =
            "<script id=\"js-gateway\" type=\"text/javascript\"><!--{\"ajax_post_key\":\"PK1\",\"login_member_id\":\"100\",\"auth_key\":\"AK1\",\"is_timeline\":1}--></script>\n";

    /** The home page: profile, three notices, comment history (left) and community feed (right). */
    static final String HOME = "<html><body>" + GATEWAY
            + "<div id=\"bodyArea\">"
            + "<div class=\"profilePhoto\"><img src=\"https://img.example/p100.jpg\" /><p class=\"name\"><span>自分</span></p></div>"
            + "<a href=\"https://mixi.jp/list_community.pl?id=100\">コミュ</a>"
            + "<ul class=\"noticeList\">"
            + "<li class=\"iine\"><a href=\"#\" class=\"new\" title=\"イイネ！1件\">1</a></li>"
            + "<li class=\"comment\"><a href=\"#\" class=\"new\" title=\"コメント2件\">2</a></li>"
            + "<li class=\"relation\"><a href=\"#\" class=\"old\" title=\"訪問者\">3</a></li>"
            + "</ul>"
            + "<div class=\"myCommentHistory\"><ul>"
            + "<li><a href=\"view_diary.pl?id=7&owner_id=8\">春の日記(3)</a> (花子)</li>"
            + "</ul><!--/myCommentHistory-->"
            + "<div id=\"bodySub02\">"
            + "<div id=\"communityFeed\"><ul>"
            + "<li class=\"feed\"><p class=\"name\"><a href=\"view_community.pl?id=9\">猫の会</a></p>"
            + "<p class=\"title\"><a href=\"view_bbs.pl?id=11&comm_id=9\">集会</a><span>04月01日</span></p></li>"
            + "</ul><p class=\"moreLink01\">more</p></div>"
            + "<!--/bodyArea--></div></body></html>";

    /** Friends' diaries with a pager. */
    static final String FRIEND_DIARY = "<ul class=\"entryList01\">"
            + "<li><dl><dt>04月02日</dt><dd><a href=\"view_diary.pl?id=1&owner_id=2\">旅行記(2)</a> (次郎)<br /></dd></dl></li>"
            + "</ul>"
            + "<div class=\"pageList02\"><ul><li><a href=\"new_friend_diary.pl?page=2\">次を表示</a></li></ul></div>";

    /** Community posts, the date written with &nbsp;. */
    static final String NEW_BBS = "<ul class=\"entryList01\">"
            + "<li class=\"bbs feedUnit\"><p class=\"name\">猫の会</p>"
            + "<p class=\"title\"><a href=\"view_bbs.pl?id=11&comm_id=9\">集会</a></p>"
            + "<ul><li class=\"date\">04月01日&nbsp;10:00</li></ul>"
            + "</li><!--/communityFeed-->";

    /** Graph API message box. */
    static final String INBOX_JSON = "{\"startIndex\":0,\"itemsPerPage\":1,\"totalResults\":3,\"entry\":["
            + "{\"id\":\"abc\",\"timeSent\":\"2020-04-01T10:20:30+09:00\",\"title\":\"件名\",\"body\":\"本文[m:1]\","
            + "\"status\":\"unread\",\"sender\":{\"displayName\":\"三郎\",\"thumbnailUrl\":\"https://img.example/s.jpg\"}}]}";

    /** A news category page. */
    static final String NEWS_CATEGORY = "<html><head><title>[mixi] 社会</title></head><body>"
            + "<div class=\"newsList\"><h2>社会</h2></div>"
            + "<table class=\"newsTable\"><tr><td><a href=\"view_news.pl?id=5&media_id=6\">大ニュース</a></td>"
            + "<td class=\"media\"><a href=\"#\">新聞</a></td><td class=\"date\">04月01日</td></tr></table>"
            + "<ul class=\"personalNaviNews\"><li><a class=\"current\">社会</a></li></ul>"
            + "</body></html>";

    /** A diary page with one comment. */
    static final String DIARY = "<div class=\"diaryTitle\"><h2>春の日記</h2></div>"
            + "<!--[viewDiaryBox]--><div class=\"txtconfirmArea\">桜が咲いた<img src=\"https://img.example/picture/8_99_s.jpg\" alt=\"\"></div><!--/viewDiaryBox-->"
            + "<!--comment--><dl class=\"comment\"><dt>花子</dt><dd>きれい</dd></dl><!--/comment-->";

    /** A community topic: the topic card and two comments. */
    static final String BBS = "<div class=\"COMMUNITY_bodyArea\">"
            + "<div class=\"COMMUNITY_cardBlock\">"
            + "<span class=\"COMMUNITY_cardBlockHeader__bbsTitleTopic\">集会</span>"
            + "<div class=\"COMMUNITY_cardBlockUserInfo\"><a class=\"COMMUNITY_cardBlockUserInfo__userName\" href=\"https://mixi.jp/show_friend.pl?id=1\">太郎</a>"
            + "<span class=\"COMMUNITY_cardBlockUserInfo__date\">04月01日</span></div>"
            + "<div class=\"COMMUNITY_cardBlockBody__item\">本文です</div></div>"
            + "<div class=\"COMMUNITY_cardBlock__bbsCommentBox JS_commentDeleteTarget_501\">"
            + "<a class=\"COMMUNITY_cardBlockUserInfo__userNumber\" href=\"view_bbs_comment.pl?n=1\">[1]</a>"
            + "<a class=\"COMMUNITY_cardBlockUserInfo__userName\" href=\"https://mixi.jp/show_friend.pl?id=2\">花子</a>"
            + "<div class=\"COMMUNITY_cardBlockBody__item\">賛成</div>"
            + "<a class=\"COMMUNITY_cardBlockBody__reactionLike JS_dummyLikeClass\" href=\"#\" data-comment-id=\"501\">イイネ</a></div>"
            + "<div class=\"COMMUNITY_cardBlock__bbsCommentBox COMMUNITY_cardBlock__bbsCommentBox--Mute\" data-comment-id=\"502\">"
            + "<a class=\"COMMUNITY_cardBlockUserInfo__userNumber\" href=\"#\">[2]</a>"
            + "<ul><li class=\"COMMUNITY_dropdown__itemMute\"><a data-comment-sender-id=\"33\">mute</a></li></ul></div>"
            + "<form action=\"add_community_comment.pl\"></form>"
            + "</div><div id=\"footerArea\"></div>";

    /** A community event. */
    static final String EVENT = "<div id=\"bodyArea\">"
            + "<h2 class=\"COMMUNITY_EVENT_eventTitleBlock__eventTitle\">花見</h2>"
            + "<div class=\"COMMUNITY_EVENT_organizerBlock\"><a class=\"COMMUNITY_EVENT_organizerBlock__user\" href=\"https://mixi.jp/show_friend.pl?id=1\">太郎</a></div>"
            + "<ul class=\"COMMUNITY_EVENT_eventInfo\"><li class=\"COMMUNITY_EVENT_eventInfo__item--date\">4月1日</li>"
            + "<li class=\"COMMUNITY_EVENT_eventInfo__item--area\">東京都</li><li class=\"COMMUNITY_EVENT_eventInfo__item--limit\">3月31日</li></ul>"
            + "<div class=\"COMMUNITY_EVENT_eventDetail\"><p class=\"COMMUNITY_EVENT_eventDetail__text\">桜を見ます</p></div>"
            + "<span class=\"COMMUNITY_EVENT_buttonBlock__button--interest\">気になる</span>"
            + "</div><div id=\"footerArea\"></div>";

    /** A community enquete (question block only). */
    static final String ENQUETE = "<dl><dt class=\"bbsTitle\"><span class=\"title\">好きな色</span></dt></dl>"
            + "<div id=\"editList01\"><ul class=\"editContents\"><li><dl><dt>質問</dt><dd>何色？</dd></dl></li></ul></div>";

    /** A voice list with one voice and a next-page link. */
    static final String RECENT_VOICE = "<ul class=\"listArea\"><li class=\"archive\">"
            + "<input type=\"hidden\" class=\"memberId\" value=\"8\" /><input type=\"hidden\" class=\"postTime\" value=\"20200401102030\" />"
            + "<div class=\"thumbArea\"><span class=\"thumb\"><a href=\"https://mixi.jp/show_friend.pl?id=8\"><img src=\"https://img.example/8.jpg\" alt=\"花子\" /></a></span></div>"
            + "<div class=\"voiceArea\"><div class=\"voiced\"><p>こんにちは<span><a href=\"view_voice.pl?owner_id=8&post_time=20200401102030\">10:20</a></span></p>"
            + "<ul class=\"listAction\"><li><a class=\"likeIcon\" href=\"#\">イイネ</a></li></ul></div></div>"
            + "</li><!--/listArea--></ul>"
            + "<div class=\"pageList02\"><ul><li><a href=\"recent_voice.pl?page=2\">次を表示</a></li></ul></div>";

    /** Visitors: counter and one day with one visit. */
    static final String VISITORS = "<div class=\"accessCounter\"><span>1234</span></div>"
            + "<div class=\"visitorList\"><dl class=\"unit\"><dt>04月03日</dt><dd><ul class=\"listLog\"><li>"
            + "<p class=\"nickname\"><a href=\"/show_friend.pl?id=5\">四郎</a></p><p class=\"time\">12:00</p>"
            + "<p class=\"relation\"><a href=\"show_friend.pl?id=6\">五郎</a>の友人</p></li></ul></dd></dl></div>";

    /** Comment lists in their dt/dd and li forms. */
    static final String ALL_COMMENTS = "<div class=\"newCommentDiary\"><dl><dt>04月04日</dt>"
            + "<dd><a href=\"view_diary.pl?id=3&owner_id=4\">夏の日記(5)</a> (六郎)</dd></dl></div>";
    /**
     * The li form of the diary comment list: the same dt/dd pair as ALL_COMMENTS, but inside an li
     * under listCommentArea, for the same diary link id=3, owner_id=4. The link text ends in the
     * comment count in ASCII parentheses, (1), and the commenter follows in a second pair. The div
     * is left unclosed and the string ends at the <!--/[ListCommentArea]--> marker.
     */
    static final String DIARY_COMMENTS = "<div class=\"listCommentArea\"><ul><li><dl><dt>04月05日</dt>"
            + "<dd><a href=\"view_diary.pl?id=3&owner_id=4\">秋の日記(1)</a> (七郎)</dd></dl></li></ul><!--/[ListCommentArea]-->";
    /**
     * Own diaries: the link's owner_id is 100, the member id in GATEWAY. The date sits in a dd
     * apart from the title, and the comment and like counts, 4 and 2, are in full-width
     * parentheses （4） and （2）, unlike the ASCII parentheses around counts in the other lists.
     */
    static final String MY_DIARIES = "<div class=\"listDiaryBlock\"><dl class=\"listDiaryTitle\"><dt><a href=\"view_diary.pl?id=3&owner_id=100\">冬の日記</a></dt>"
            + "<dd>04月06日</dd></dl><ul class=\"feedback\"><li><a>コメント（4）</a></li><li><a>イイネ！（2）</a></li></ul></div>";
    /**
     * Bookmarked communities between the opening and closing BodyMainArea comment markers. The
     * date span sits inside the link, so the link's full text runs name and date together,
     * 猫の会04月07日, while its own text is the name alone. The description holds two words split by a
     * space.
     */
    static final String BOOKMARKS = "<!--[BodyMainArea]--><ul><li><a href=\"view_community.pl?id=9\" class=\"name\">猫の会<span>04月07日</span></a>"
            + "<p class=\"description\">猫 好き</p></li></ul><!--/[BodyMainArea]-->";

    /** Graph API friends, one entry on a page of one. */
    static final String FRIENDS_JSON = "{\"startIndex\":0,\"itemsPerPage\":1,\"totalResults\":2,\"entry\":["
            + "{\"displayName\":\"八郎\",\"lastLogin\":150,\"name\":{\"familyName\":\"山田\",\"givenName\":\"八郎\"},"
            + "\"profileUrl\":\"https://mixi.jp/show_friend.pl?id=8\",\"thumbnailUrl\":\"https://img.example/8.jpg\"}]}";

    /** A like notice answered by the RPC endpoint. */
    static final String NOTICE_JSON = "{\"result\":[{\"service_name\":\"diary\",\"message_name\":\"feedback\",\"updated_on\":\"04/08 09:00\","
            + "\"unreads\":2,\"detail\":{\"sender_nickname\":\"九郎\",\"summary\":\"冬の日記\"},"
            + "\"identity_data\":{\"id\":\"3\",\"member_id\":\"100\"}}]}";

    /** Joined communities with a category selector. */
    static final String COMMUNITIES = "<div id=\"bodyMainArea\"><a class=\"JS_popupLink\"><span>すべて</span></a>"
            + "<div class=\"groupList02\"><ul class=\"fromRegistered\"><li><a href=\"list_community.pl?category=1\"><span>趣味</span></a></li></ul></div></div>"
            + "<div class=\"messageArea\"><div class=\"listCommunity01\"><ul><li><a class=\"iconTitle\" href=\"view_community.pl?id=9\" style=\"background:url(https://img.example/c.jpg)\"></a>"
            + "<div><span>猫の会</span></div></li></ul></div></div>";

    /** Bookmarked friends. */
    static final String MYLIST = "<form id=\"changeMyListViewForm\"><select><option value=\"except_mymixi\" selected>x</option></select></form>"
            + "<div class=\"showMyList\"><table><tr><td class=\"name\"><a href=\"show_friend.pl?id=12\" class=\"name\">十二郎</a><span>3日前</span></td></tr></table><!--/bodyMainArea-->";

    /** Pages I visited, friends' activity and topics I commented on. */
    static final String MY_VISITS = "<ul class=\"entryList01\"><li><dl><dt>04月09日</dt><dd><a href=\"show_friend.pl?id=13\">十三郎</a></dd></dl></li></ul>";
    /**
     * Friend activity: the name is a p of its own, outside the feedContentsBody div that holds the
     * link and the date span. The link targets a diary whose id and owner_id are both 14.
     */
    static final String ACTIVITY = "<ul class=\"newFeedList\"><li><p class=\"name\">十四郎</p><div class=\"feedContentsBody\">"
            + "<p><a href=\"view_diary.pl?id=14&owner_id=14\">日記を書きました</a></p><span class=\"date\">04月10日</span></div></li></ul>";
    /**
     * Same dt/dd layout as MY_VISITS, but the link goes to topic 15 of community 9 and its text
     * ends in a count, (3), followed in parentheses by the community name rather than a person.
     */
    static final String BBS_COMMENTS = "<ul class=\"entryList01\"><li><dl><dt>04月11日</dt><dd><a href=\"view_bbs.pl?id=15&comm_id=9\">集会(3)</a> (猫の会)</dd></dl></li></ul>";

    /** The news home: photo news, one pick-up row and the エンタメ category. */
    static final String NEWS_HOME = "<div class=\"photoNewsArea\"><a href=\"view_news.pl?id=20\">写真ニュース</a><img src=\"https://img.example/n.jpg\"><span>概要</span></div>"
            + "<div class=\"pickupNews\"><table><tr><td><a href=\"view_news.pl?id=21\">注目記事</a></td></tr></table></div>"
            + "<h2>\n<a href=\"https://news.mixi.jp/list_news_category.pl?id=7\">エンタメ</a></h2><ul><li><a href=\"view_news.pl?id=22\">芸能記事</a></li></ul><p class=\"moreLink01\">";

    /** A news article. */
    static final String NEWS = "<div class=\"newsArticle\"><h1>大ニュース</h1><p id=\"jsQuoteText\">要約</p>"
            + "<img src=\"https://news-image.mixi.net/a.jpg\"></div>";

    /** One voice with one comment. */
    static final String VIEW_VOICE = "<!--[BodyMainArea]--><div class=\"permalink\"><p>晴れ</p><ul><li><a class=\"likeIcon\" href=\"#\">イイネ</a></li></ul></div>"
            + "<ul><li class=\"commentRow\"><p>いいね</p><ul class=\"listAction\"><li><a class=\"commentIcon\" href=\"#\">返信</a></li></ul></li></ul>"
            + "<!--/[VoiceComment]--><!--/[BodyMainArea]-->";

    /** A community top page the viewer has not joined. */
    static final String COMMUNITY = "<div class=\"COMMUNITY_headerBackgroundTitleArea__image\"><img src=\"https://img.example/c.jpg\"></div>"
            + "<span class=\"COMMUNITY_buttonJoin__text\">参加</span>"
            + "<div class=\"COMMUNITY_bodyArea__contentsArea\"><p class=\"JS_detailsFull\">猫好きの集まり</p></div>";
}
