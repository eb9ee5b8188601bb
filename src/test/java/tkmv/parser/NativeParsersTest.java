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
import tkmv.model.ListItem;
import tkmv.model.TextTag;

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
        assertEquals(3, topic.comments.size());
        assertEquals("太郎", topic.comments.get(0).user.nickname);
        assertEquals("本文です", topic.comments.get(0).body);
        BbsComment comment = topic.comments.get(1);
        assertEquals("501", comment.commentId);
        assertEquals(1, comment.commentNo);
        assertEquals("花子", comment.user.nickname);
        assertTrue(comment.likeButtonData.contains("data-comment-id=\"501\""));
        BbsComment muted = topic.comments.get(2);
        assertEquals("502", muted.commentId);
        assertTrue(muted.isDeletable);
        assertEquals("https://mixi.jp/show_friend.pl?id=33", muted.user.profileUrl);
    }

    @Test
    public void graphApiGroupsAlbumsAndErrors() throws Exception {
        ArrayList<TextTag> groups = MixiGraphAPIParser.parseGroupApi(
                "{\"entry\":[{\"id\":\"@topFriends\",\"title\":\"トップ\"},{\"id\":\"g1\",\"title\":\"家族\"}]}");
        assertEquals(1, groups.size());
        assertEquals("家族", groups.get(0).text);
        assertEquals("g1", groups.get(0).tag);

        try {
            MixiGraphAPIParser.parseGroupApi("{\"error\":\"x\"}");
            fail();
        } catch (ApiException e) {
            assertEquals("グループ一覧の取得に失敗しました", e.getMessage());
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
        assertEquals("", new MixiJsonRPCWrapper("<html></html>").getAjaxPostKey());

        JSONObject rpc = MZ3ParserUtil.createJsonRPC2("jp.mixi.voice.comment.create", "0");
        assertEquals("jp.mixi.voice.comment.create", rpc.getString("method"));
        assertEquals("2.0", rpc.getString("jsonrpc"));
    }

    @Test
    public void detailUrlPolicy() {
        assertEquals("https://mixi.jp/view_diary.pl?id=1&full=1", UrlController.filterDetailViewNativeSupportedURL("https://mixi.jp/view_diary.pl?id=1"));
        assertEquals("https://mixi.jp/view_community.pl?id=9&view_mode=main", UrlController.filterDetailViewNativeSupportedURL("https://mixi.jp/view_community.pl?id=9"));
        assertEquals("https://news.mixi.jp/list_news_category.pl?id=1&sort=1",
                UrlController.filterDetailViewNativeSupportedURL("https://news.mixi.jp/list_news_category.pl?id=1&sort={NEWS_SORT_TYPE}"));
        assertTrue(UrlController.isDetailViewNativeSupportedURL(new MixiUrl("https://mixi.jp/view_bbs.pl?id=1")));
        assertTrue(!UrlController.isDetailViewNativeSupportedURL(new MixiUrl("https://mixi.jp/show_friend.pl?id=1")));
    }

    @Test
    public void readCounts() {
        assertEquals(2, MZ3DetailParserUtil.INSTANCE.extractCountFromDiaryHtml(
                "<div class=\"commentListArea\"><li class=\"commentRow\">a</li><li class=\"commentRow\">b</li><!--/commentListArea--></div>"));
        assertEquals(5, MZ3DetailParserUtil.INSTANCE.extractCountFromViewVoiceHtml("<h3>コメント(<span class=\"commentCount\">5</span>)</h3>"));
    }
}
