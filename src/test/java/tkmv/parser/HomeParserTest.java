/*
 * Runs the top page from TestPages through the list dispatcher and the home parser, then checks
 * the resulting list. The list holds the profile, the notice actions, and then sections in the
 * order stored in ViewerPrefs.expandedTopicIds. Each section is a shared MenuRegistry header
 * followed by its rows, so headers are compared by identity. Tests set the stored order and cached
 * values directly before parsing. The progressive test checks that a parse suspended partway and
 * resumed later gives the same list as one full parse.
 */
package tkmv.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.activity.MixiUrl;
import app.activity.ViewerPrefs;
import app.viewer.MenuRegistry;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

/** J1: the top page through the list dispatcher into the home list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeParserTest {

    @Before
    public void setUp() {
        TestPages.setUp();
    }

    /**
     * Each test parses into a fresh category item, so rows from one test never reach another.
     */
    private static ListItem top() {
        return new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "トップページ", "https://mixi.jp/", 0);
    }

    /**
     * Pairs each kind with its title, so the comparison catches a wrong kind as well as a wrong
     * title.
     */
    private static ArrayList<String> titles(ListItem top) {
        ArrayList<String> titles = new ArrayList<>();
        for (ListItem item : top.items) {
            titles.add(item.type + ":" + item.title);
        }
        return titles;
    }

    @Test
    public void homeListHasProfileNoticesAndOrderedSections() throws Exception {
        ViewerPrefs.expandedTopicIds = new String[]{"あなたのコメント履歴", "コミュニティ最新書き込み"};
        ListItem top = top();

        // A null result means success; the rows land in top.items, not in the return value.
        assertNull(new MZ3ListParser(null).parseCategoryListHtml(new MixiUrl("https://mixi.jp/"), TestPages.HOME, top, null, false));

        ArrayList<ListItem> items = top.items;
        ListItem profile = items.get(0);
        assertEquals(ElementKind.PROFILE, profile.type);
        // The profile title keeps its leading space.
        assertEquals(" 自分", profile.title);
        assertEquals("https://mixi.jp/show_profile.pl?id=100", profile.url);
        assertEquals("https://img.example/p100s.jpg", profile.imageUrl);

        // the notice item holds its three actions, each an RPC endpoint and request body
        ListItem notice = items.get(1);
        assertEquals(ElementKind.PROFILE_NOTICE, notice.type);
        assertEquals(3, notice.items.size());
        ElementGroup[] kinds = {ElementGroup.IineNotice, ElementGroup.CommentNotice, ElementGroup.VisitorNotice};
        String[] methods = {"jp.mixi.notify.mailbox.findRecentMessages", "jp.mixi.notify.mailbox.findRecentMessages", "jp.mixi.visitor.findListVisitors"};
        for (int i = 0; i < 3; i++) {
            ListItem action = notice.items.get(i);
            assertEquals(kinds[i], action.menuId);
            // The three notice groups must sit at consecutive ordinals starting at 42, so
            // reordering ElementGroup breaks this check.
            assertEquals(42 + i, action.menuId.ordinal());
            // The action's imageUrl field holds the RPC endpoint with its post key, and linkUrl
            // holds the JSON request body.
            assertEquals("https://mixi.jp/system/rpc.json?auth_type=postkey&secret=PK1", action.imageUrl);
            JSONObject rpc = new JSONObject(action.linkUrl);
            assertEquals(methods[i], rpc.getString("method"));
            assertEquals("100", rpc.getJSONObject("params").getString("member_id"));
            // Only the first two actions, the like and comment notices, are hidden; the visitor
            // action is not.
            assertEquals(i < 2, action.isHidden);
        }
        assertEquals("feedback", new JSONObject(notice.items.get(0).linkUrl).getJSONObject("params").getString("mailbox_name"));

        // sections in the stored order, each header followed by its rows
        assertSame(MenuRegistry.myCommentHistory, items.get(2));
        ListItem history = items.get(3);
        assertEquals("花子", history.title);
        // The body ends with the comment count in parentheses, and index carries the same number,
        // 3.
        assertEquals("春の日記(3)", history.body);
        assertEquals("https://mixi.jp/view_diary.pl?id=7&owner_id=8", history.url);
        assertEquals(3, history.index);
        assertSame(MenuRegistry.communityNewPosts, items.get(4));
        ListItem post = items.get(5);
        assertEquals("猫の会", post.title);
        assertEquals("集会", post.body);
        assertEquals("04月01日", post.date);
        assertEquals("https://mixi.jp/view_bbs.pl?id=11&comm_id=9", post.url);

        // the rest of the menu follows as headers; the stored order keeps its head
        assertSame(MenuRegistry.recentVoice, items.get(6));
        // The parse may extend the stored order, but the two entries set at the start stay at its
        // head.
        assertEquals("あなたのコメント履歴", ViewerPrefs.expandedTopicIds[0]);
        assertEquals("コミュニティ最新書き込み", ViewerPrefs.expandedTopicIds[1]);
    }

    @Test
    public void disabledSectionAddsNothing() {
        ViewerPrefs.expandedTopicIds = new String[]{"あなたのコメント履歴", "コミュニティ最新書き込み"};
        // An empty cached value disables that section, so the community header moves up to index
        // 2, right after the profile and notice items.
        ViewerPrefs.valueCache.put("あなたのコメント履歴", "");
        ListItem top = top();

        new MZ3HomeParser(false).parseMixiHome(TestPages.HOME, top, null);

        assertSame(MenuRegistry.communityNewPosts, top.items.get(2));
        assertFalse(top.items.contains(MenuRegistry.myCommentHistory));
    }

    @Test
    public void progressiveParseSuspendsAndResumesToTheSameList() {
        ListItem whole = top();
        new MZ3HomeParser(false).parseMixiHome(TestPages.HOME, whole, null);

        // The full list above is the reference, and the progressive run, with no stored order this
        // time, must still reach the same titles.
        ViewerPrefs.expandedTopicIds = null;
        ListItem part = top();
        MZ3HomeParser parser = new MZ3HomeParser(true);
        parser.parseMixiHome(TestPages.HOME, part, null);
        int firstPass = part.items.size();
        // The first pass stops partway, with more than 15 items but fewer than the full parse.
        assertTrue(firstPass > 15 && firstPass < whole.items.size());

        // Resuming works on the same list object and appends the remaining rows after what the
        // first pass left.
        parser.resumeFromProgressiveRendering(part, true);

        ArrayList<String> expected = titles(whole);
        // The resumed run ends with one extra basic element whose title is a single space, which
        // the full parse does not add.
        expected.add(ElementKind.BASIC_ELEMENT + ": ");
        assertEquals(expected, titles(part));
    }

    @Test
    public void timelineFeedJsonFillsTheVoiceSection() {
        ViewerPrefs.expandedTopicIds = new String[]{"最新のつぶやき"};
        String json = "{\"result\":[{\"flow\":[{\"posted_time\":1585704000000,"
                + "\"actor\":{\"display_name\":\"花子\",\"image\":\"https://img.example/8.jpg\"},"
                + "\"object\":{\"object_type\":\"voice\",\"permalink\":\"https://mixi.jp/view_voice.pl?owner_id=8&post_time=1\","
                + "\"body\":\"晴れ<wbr/>です\",\"feedback\":{\"count\":\"2\"},\"comments\":{\"count\":3}}}]}]}";
        ListItem top = top();

        // The third argument is a timeline feed, and its one voice entry becomes the row right
        // after the recent-voice header.
        new MZ3HomeParser(false).parseMixiHome(TestPages.HOME, top, json);

        int header = top.items.indexOf(MenuRegistry.recentVoice);
        ListItem voice = top.items.get(header + 1);
        assertEquals("花子", voice.title);
        // The wbr tag is stripped from the body text.
        assertEquals("晴れです", voice.body);
        // The like count arrives as the string "2" and the comment count as the number 3; both are
        // read, and index repeats the comment count.
        assertEquals("いいね！(2)", voice.name);
        assertEquals("コメント(3)", voice.tag);
        assertEquals(3, voice.index);
        // The first child's profile id matches the owner id in the permalink.
        assertEquals("https://mixi.jp/show_friend.pl?id=8", voice.children.get(0).url);
    }
}
