/*
 * Covers the parts of the parser package that return data rather than view HTML: the native
 * community-topic parser, the Graph API list readers, the detail URL rules, the keys read from a
 * page's gateway script, comment counts, theme colours and pager links. Each test calls one static
 * or singleton entry point with a small fixture and checks fields of what comes back. When the API
 * readers fail to parse, they throw ApiException carrying a message meant for the user.
 */
package tkmv.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.activity.ApiException;
import app.activity.MixiUrl;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tkmv.model.BbsComment;
import tkmv.model.BbsTopic;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.TextTag;
import tkmv.model.Theme;
import tkmv.R;

/** J4, J7, J8, J9, J11: the native topic parser, Graph API lists, URL policy, RPC keys, counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeParsersTest {

    @Before
    public void setUp() {
        TestPages.setUp();
    }

    @Test
    public void topicParsesBodyCommentsAndMutedComment() {
        BbsTopic topic = MixiCoreBbsParser.Companion.getInstance().parse(TestPages.BBS, new MixiUrl("https://mixi.jp/view_bbs.pl?id=11&comm_id=9"));

        assertEquals("集会", topic.topicName);
        assertEquals("9", topic.communityId);
        assertEquals("11", topic.topicId);
        // There are three entries: the topic body as entry 0, then a normal comment and a muted
        // one.
        assertEquals(3, topic.comments.size());
        assertEquals("太郎", topic.comments.get(0).user.nickname);
        assertEquals("本文です", topic.comments.get(0).body);
        BbsComment comment = topic.comments.get(1);
        assertEquals("501", comment.commentId);
        // The first real comment is numbered 1, since entry 0 is the topic body.
        assertEquals(1, comment.commentNo);
        assertEquals("花子", comment.user.nickname);
        // The like button markup carries the comment id as a data attribute.
        assertTrue(comment.likeButtonData.contains("data-comment-id=\"501\""));
        BbsComment muted = topic.comments.get(2);
        assertEquals("502", muted.commentId);
        // A muted comment stays in the list, marked deletable, with its profile link kept.
        assertTrue(muted.isDeletable);
        assertEquals("https://mixi.jp/show_friend.pl?id=33", muted.user.profileUrl);
    }

    @Test
    public void graphApiGroupsAlbumsAndErrors() throws Exception {
        ArrayList<TextTag> groups = MixiGraphAPIParser.parseGroupApi(
                "{\"entry\":[{\"id\":\"@topFriends\",\"title\":\"トップ\"},{\"id\":\"g1\",\"title\":\"家族\"}]}");
        // The @topFriends entry is dropped, leaving only the real group.
        assertEquals(1, groups.size());
        assertEquals("家族", groups.get(0).text);
        // text holds the group title and tag holds its id.
        assertEquals("g1", groups.get(0).tag);

        ArrayList<ListItem> members = MixiGraphAPIParser.parseGroupMemberApi(
                "{\"entry\":{\"members\":[{\"displayName\":\"花子\",\"profileUrl\":\"https://mixi.jp/show_friend.pl?id=2\"}]}}");
        assertEquals("花子", members.get(0).title);
        assertEquals("https://mixi.jp/show_friend.pl?id=2", members.get(0).url);

        ListItem albums = new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "", "", 0);
        MixiGraphAPIParser.parsePhotoAlbumJson("{\"entry\":[{\"id\":\"a1\",\"title\":\"旅行\",\"created\":\"2020-04-01T10:20:30+09:00\","
                + "\"thumbnailUrl\":\"https://img.example/a1.jpg\",\"mediaItemCount\":\"4\",\"numComments\":\"1\",\"description\":\"海[m:2]\"}]}", albums);
        // A default album is put in front of the API entries, so the real album sits at index 1.
        assertEquals("@default", albums.items.get(0).linkText);
        assertEquals("a1", albums.items.get(1).linkText);
        // The body opens with the photo and comment counts taken from mediaItemCount and
        // numComments.
        assertTrue(albums.items.get(1).body.startsWith("フォト(4) コメント(1)"));
        // extra begins with the description's leading text, followed by a line break.
        assertTrue(albums.items.get(1).extra.startsWith("海\n"));

        // photos come three to a row, then the next-page item
        ListItem photos = new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "", "", 0);
        StringBuilder entries = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            entries.append(i > 1 ? "," : "").append("{\"id\":\"p").append(i).append("\",\"title\":\"t\",\"created\":\"2020-04-01T10:20:30+09:00\",")
                    .append("\"thumbnailUrl\":\"u\",\"url\":\"https://photo.mixi.jp/view_photo.pl?photo_id=").append(i).append("\",\"numFavorites\":\"0\",\"numComments\":\"0\"}");
        }
        // Four photos with a next link give three top-level items: a row of three, a row holding
        // the fourth, and the next-page item.
        MixiGraphAPIParser.parsePhotoListJson("{\"entry\":[" + entries + "],\"next\":\"https://api.example/next\"}", photos, false);
        assertEquals(3, photos.items.size());
        assertEquals(3, photos.items.get(0).items.size());
        // The fourth photo is the first cell of the second row, with its id in linkText.
        assertEquals("p4", photos.items.get(1).items.get(0).linkText);
        assertEquals("https://api.example/next", photos.items.get(2).url);

        try {
            // A JSON error object becomes an ApiException rather than an empty list.
            MixiGraphAPIParser.parseGroupApi("{\"error\":\"x\"}");
            fail();
        } catch (ApiException e) {
            assertEquals("グループ一覧の取得に失敗しました", e.getMessage());
        }
        try {
            // Input that is not JSON at all also raises an exception, here with the album message.
            MixiGraphAPIParser.parsePhotoAlbumJson("<html>", albums);
            fail();
        } catch (ApiException e) {
            assertEquals("アルバムが取得できませんでした…", e.getMessage());
        }
    }

    @Test
    public void rpcKeysFromBothGatewayForms() throws Exception {
        MixiJsonRPCWrapper comment = new MixiJsonRPCWrapper(TestPages.GATEWAY);
        assertEquals("PK1", comment.getAjaxPostKey());
        assertEquals("100", comment.getLoginMemberId());
        assertEquals("AK1", comment.getAuthKeyOrRpcPostKey());

        MixiJsonRPCWrapper attribute = new MixiJsonRPCWrapper(
                "<script id=\"js-gateway\" data-gateway=\"{&quot;rpc_post_key&quot;:&quot;RK&quot;}\"></script>");
        assertEquals("RK", attribute.getAuthKeyOrRpcPostKey());
        // A page without a gateway yields an empty key, not null.
        assertEquals("", new MixiJsonRPCWrapper("<html></html>").getAjaxPostKey());

        JSONObject rpc = MZ3ParserUtil.createJsonRPC2("jp.mixi.voice.comment.create", "0");
        assertEquals("jp.mixi.voice.comment.create", rpc.getString("method"));
        // The request object is tagged with JSON-RPC version 2.0.
        assertEquals("2.0", rpc.getString("jsonrpc"));
    }

    @Test
    public void detailUrlPolicy() {
        // Diary URLs gain full=1 and community URLs gain view_mode=main.
        assertEquals("https://mixi.jp/view_diary.pl?id=1&full=1", UrlController.filterDetailViewNativeSupportedURL("https://mixi.jp/view_diary.pl?id=1"));
        assertEquals("https://mixi.jp/view_community.pl?id=9&view_mode=main", UrlController.filterDetailViewNativeSupportedURL("https://mixi.jp/view_community.pl?id=9"));
        // The sort placeholder is filled in, and under this setup it becomes 1.
        assertEquals("https://news.mixi.jp/list_news_category.pl?id=1&sort=1",
                UrlController.filterDetailViewNativeSupportedURL("https://news.mixi.jp/list_news_category.pl?id=1&sort={NEWS_SORT_TYPE}"));
        assertTrue(UrlController.isDetailViewNativeSupportedURL(new MixiUrl("https://mixi.jp/view_bbs.pl?id=1")));
        // A friend profile URL is not handled natively.
        assertTrue(!UrlController.isDetailViewNativeSupportedURL(new MixiUrl("https://mixi.jp/show_friend.pl?id=1")));
    }

    @Test
    public void readCounts() {
        // Each commentRow item inside the comment list counts once, giving 2.
        assertEquals(2, MZ3DetailParserUtil.INSTANCE.extractCountFromDiaryHtml(
                "<div class=\"commentListArea\"><li class=\"commentRow\">a</li><li class=\"commentRow\">b</li><!--/commentListArea--></div>"));
        // The voice count is read from the commentCount span.
        assertEquals(5, MZ3DetailParserUtil.INSTANCE.extractCountFromViewVoiceHtml("<h3>コメント(<span class=\"commentCount\">5</span>)</h3>"));
    }

    @Test
    public void themeColoursWithStoredOverrides() {
        Application app = TestPages.setUp();
        // Overrides stored in the TkViewer preferences replace the theme's default colours.
        app.getSharedPreferences("TkViewer", 0).edit().putString("cssEmColor", "#123456").putString("titleTextColor", "#00ff00").commit();

        // The platform's black theme maps to the app's black style and a dark page background.
        Theme.applyTheme(app, android.R.style.Theme_Black);

        assertTrue(!Theme.isLightTheme());
        assertEquals(R.style.AppTheme_Black, Theme.getThemeResId());
        assertEquals("black", Theme.cssBgColor);
        assertEquals("#123456", Theme.cssEmColor);
        // The stored #00ff00 becomes an ARGB int with full alpha.
        assertEquals(0xff00ff00, Theme.titleTextColor);

        // Applying another theme value switches to a light theme and replaces the background
        // colour.
        Theme.applyTheme(app, 2);
        assertTrue(Theme.isLightTheme());
        assertEquals("#ffe5ef", Theme.cssBgColor);
    }

    @Test
    public void pagerLinksOfACommunityTopic() {
        String url = "https://mixi.jp/view_bbs.pl?id=11&comm_id=9";
        // The pager holds previous, page 3 and next links; the topic list holds an event plus a
        // link back to this same URL.
        String page = "<div class=\"pageList01\"><ul><li><a href=\"view_bbs.pl?id=11&comm_id=9&page=1\">前を表示</a></li>"
                + "<li><a href=\"view_bbs.pl?id=11&comm_id=9&page=3\">3</a></li><li><a href=\"view_bbs.pl?id=11&comm_id=9&page=2\">次を表示</a></li></ul></div>"
                + "<ul class=\"topics\"><li><a href=\"view_event.pl?id=5&comm_id=9\">花見</a></li><li><a href=\"" + url + "\">集会</a></li></ul>";

        PagerUtil.CommunityPageInfo around = PagerUtil.getCommunityPreviousNextPage(url, page);
        assertEquals("https://mixi.jp/view_bbs.pl?id=11&comm_id=9&page=1", around.getPreviousPageInfo().getUrl());
        // Relative pager links come back as absolute URLs.
        assertEquals("https://mixi.jp/view_bbs.pl?id=11&comm_id=9&page=2", around.getNextPageInfo().getUrl());

        ArrayList<tkmv.parser.data.PageInfo> numbers = new ArrayList<>(PagerUtil.getPagesForBbs(url, page, PagerUtil.GET_PAGES_TYPE.PAGE_NUMBER_ONLY, around));
        // Leaving out the previous and next links leaves only page 3.
        assertEquals(1, numbers.size());
        assertEquals("3", numbers.get(0).getName());

        ArrayList<tkmv.parser.data.PageInfo> topics = PagerUtil.getPages(url, page, PagerUtil.GET_PAGES_TYPE.TOPIC_EVENT_ENQUETE_ONLY);
        // The link back to the current topic is excluded, leaving the event.
        assertEquals(1, topics.size());
        assertEquals("花見", topics.get(0).getName());
        // The total of 4 matches the three pager links plus the one remaining topic link.
        assertEquals(4, PagerUtil.getPages(url, page, PagerUtil.GET_PAGES_TYPE.ALL).size());
        // A page with neither list gives an empty result.
        assertTrue(PagerUtil.getPages(url, "<html></html>", PagerUtil.GET_PAGES_TYPE.ALL).isEmpty());
    }
}
