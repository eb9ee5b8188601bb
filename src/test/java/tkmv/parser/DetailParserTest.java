/*
 * Feeds canned pages from TestPages through the detail-parser factory and checks the HTML the
 * detail view would show. Each test builds a parser for a URL, and the URL alone chooses which
 * parser subclass runs. It then converts a page and looks for markup fragments, page-script
 * functions and calls to the tkmv bridge object. setUp must run first because the factory needs
 * the application it returns and the options it prepares.
 */
package tkmv.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tkmv.model.ParseTarget;

/** J3: pages into the detail view's HTML, through MZ3DetailParser's factory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailParserTest {
    private Application app;

    @Before
    public void setUp() {
        // The returned application is kept because every parser built below is created against it.
        app = TestPages.setUp();
    }

    private MZ3DetailParser parser(String url) {
        // Every parser here targets the detail view; only the URL varies, and it decides the
        // subclass, as the first test shows.
        return MZ3DetailParser.Companion.createInstance(app, ParseTarget.ForDetailView, TestPages.option(), url);
    }

    private String view(String url, String page) {
        return parser(url).convertResponseHtmlToViewHtml(page);
    }

    /**
     * Checks containment only, so fragments may appear in any order; the failure message names the
     * first missing fragment.
     */
    private static void assertHas(String html, String... parts) {
        for (String part : parts) {
            assertTrue("missing [" + part + "]", html.contains(part));
        }
    }

    @Test
    public void factoryPicksTheParserByUrl() {
        // A diary URL gets the base class, an enquete URL the community subclass and the
        // recent-voice list the voice subclass.
        assertEquals(MZ3DetailParser.class, parser("https://mixi.jp/view_diary.pl?id=1&owner_id=2").getClass());
        assertEquals(MZ3DetailCommunityParser.class, parser("https://mixi.jp/view_enquete.pl?id=1&comm_id=2").getClass());
        assertEquals(MZ3DetailVoiceParser.class, parser("https://mixi.jp/recent_voice.pl").getClass());
    }

    @Test
    public void diaryPageWithPageScriptAndColours() {
        // The photo link expected below reuses id 99 and owner 8 from this URL, and the colour
        // rule comes from the theme prepared in setUp.
        String html = view("https://mixi.jp/view_diary.pl?id=99&owner_id=8&full=1", TestPages.DIARY);

        assertHas(html, "<h2>春の日記</h2>", "桜が咲いた", "きれい",
                "https://photo.mixi.jp/view_photo.pl?photo_id=99&owner_id=8",
                "showCommentMenu(this.parentNode.parentNode)",
                "function myReplaceEmojiSymbols", "function showCommentMenu", "tkmv.showDiaryCommentMenu",
                "color: #e00003", "</html>");
    }

    @Test
    public void pageTextStaysTextInTheMarkupAndInThePageScript() {
        // An escaped title must stay escaped: the h2 keeps a&lt;b rather than a raw less-than
        // sign.
        String diary = view("https://mixi.jp/view_diary.pl?id=99&owner_id=8", TestPages.DIARY.replace("春の日記", "a&lt;b"));
        assertHas(diary, "<h2>a&lt;b</h2>");
        // A friend's diary heading is rebuilt so only the name sits inside the link and the
        // trailing text follows it, with the ampersand still escaped.
        String friendDiary = view("https://mixi.jp/view_diary.pl?id=99&owner_id=8", TestPages.DIARY.replace("<div class=\"diaryTitle\"><h2>春の日記</h2>",
                "<div class=\"diaryTitleFriend\"><h2><a href=\"https://mixi.jp/show_friend.pl?id=8\">Tom&amp;Jerryさんの日記</a></h2>"));
        assertHas(friendDiary, ">Tom&amp;Jerry</a>さんの日記</h2>");

        String albums = view("https://photo.mixi.jp/home.pl", "<div class=\"bodyMainAreaMainSection01 albumList01\"><div class=\"contents\"><ul>"
                + "<li><p class=\"photoName\"><a href=\"view_album.pl?album_id=7&owner_id=1\">Tom&#39;s 旅行</a></p></li>"
                + "</ul></div><!--/bodyMainAreaMainSection01--></div>");
        // The numeric apostrophe reference becomes a character and is then backslash-escaped, so
        // it cannot end the single-quoted script string; the link keeps only the album and owner
        // parameters.
        assertHas(albums, "tkmv.addPhoto('album_id=7&owner_id=1', 'Tom\\'s 旅行')");
    }

    @Test
    public void communityTopicEventAndEnquete() {
        MZ3DetailParser bbsParser = parser("https://mixi.jp/view_bbs.pl?id=11&comm_id=9");
        String bbs = bbsParser.convertResponseHtmlToViewHtml(TestPages.BBS);
        assertHas(bbs, "本文です", "賛成", "doBbsIine(this.parentNode)", "function doBbsIine",
                "tkmv.doTopicChange()", "tkmv.doBbsComment()", "ミュートしたユーザー");
        // The community parser keeps the parsed topic after conversion, so a comment can still be
        // looked up by its id.
        assertEquals("賛成", ((MZ3DetailCommunityParser) bbsParser).getMMcCommunityTopic().findComment("501").body);

        String event = view("https://mixi.jp/view_event.pl?id=5&comm_id=9", TestPages.EVENT);
        assertHas(event, "<div class=\"eventName\">花見</div>", "event-date\">4月1日", "event-area\">東京都",
                "event-limit\">3月31日", "桜を見ます", "tkmv.doEventInterest()");
        // An event page gets an interest button but no latest-topics button.
        assertFalse(event.contains("tkmv.doTopicChange()"));

        // an enquete is paged as an enquete: it keeps the latest-topics button
        String enquete = view("https://mixi.jp/view_enquete.pl?id=6&comm_id=9", TestPages.ENQUETE);
        assertHas(enquete, "何色？", "tkmv.doTopicChange()");
    }

    @Test
    public void voiceListWithPagerAndPageScript() {
        String html = view("https://mixi.jp/recent_voice.pl", TestPages.RECENT_VOICE);

        // The pager's next link becomes a page-change call on the list URL with page=2 added.
        assertHas(html, "こんにちは", "onclick=\"doRecentVoiceIine(this);\"", "function doRecentVoiceIine",
                "tkmv.doPageChangeByUrl('https://mixi.jp/recent_voice.pl?page=2')");
    }

    @Test
    public void apiMessageShowsEmojiAndReplyButton() {
        String html = view("https://api.mixi-platform.com/2/messages/@me/@inbox/abc?fields=@all", TestPages.INBOX_JSON);

        assertHas(html, "<div class='messageDetailHead'>", "2020/04/01 10:20:30",
                "<img src=\"https://img.mixi.net/img/emoji/1.gif\"", "tkmv.doReplyMessage()",
                "https://mixi.jp/view_message.pl?id=abc&amp;box=inbox");
        // a character outside the BMP is one reference, not two halves
        String emoji = view("https://api.mixi-platform.com/2/messages/@me/@inbox/abc?fields=@all", TestPages.INBOX_JSON.replace("本文", "本文\uD83D\uDE00"));
        assertHas(emoji, "&#128512;");
    }

    @Test
    public void unsupportedUrlGivesTheErrorText() {
        // An unmatched URL still yields a page, with the parse-error text in place of content.
        assertTrue(view("https://mixi.jp/unknown.pl", "<html></html>").contains("(HTML 解析エラー)"));
    }

    @Test
    public void newsVoiceAndCommunityPages() {
        String news = view("https://news.mixi.jp/view_news.pl?id=5&media_id=6", TestPages.NEWS);
        assertHas(news, "大ニュース", "<a href=\"https://news-image.mixi.net/a.jpg\">", "tkmv.doUpdateNewsVoice('要約')");

        String voice = view("https://mixi.jp/view_voice.pl?owner_id=8&post_time=1", TestPages.VIEW_VOICE);
        // The report link joins owner 8 and post time 1 from the URL with an encoded colon, giving
        // keys=8%3A1.
        assertHas(voice, "晴れ", "support_report.pl?type=voice&amp;keys=8%3A1", "onclick=\"doRecentVoiceIine(this);\"",
                "onclick=\"doReplyVoiceComment(this);\"", "<!--/[VoiceComment]-->\n<ul class=\"listAction\">",
                "function doReplyVoiceComment");

        // The join link carries community id 9 from the URL.
        String community = view("https://mixi.jp/view_community.pl?id=9&view_mode=main", TestPages.COMMUNITY);
        assertHas(community, "https://img.example/c.jpg", "join_community.pl?id=9", "猫好きの集まり");
    }

    @Test
    public void voiceReplyPreviewDropsTheActions() {
        // A compose-screen parser needs no URL, because the reply preview is built from a fragment
        // rather than a whole page.
        MZ3DetailVoiceParser parser = new MZ3DetailVoiceParser(app, ParseTarget.ForComposeActivity, TestPages.option(), null);
        String html = parser.makeVoiceHtmlForComposeActivityCommentReply(
                "<p>こんにちは</p><ul><li><a class=\"likeIcon\" href=\"#\">イイネ！</a></li><li><a class=\"commIcon\" href=\"#\">コメント</a></li></ul>");

        // The preview still forms a full document and gains an archive list item, while the like
        // and comment controls are dropped.
        assertHas(html, "こんにちは", "<li class=\"archive\">", "</html>");
        assertFalse(html.contains("likeIcon"));
        assertFalse(html.contains("commIcon"));
    }
}
