/*
 * Drives the category-list dispatcher with canned site pages and API JSON, then checks the rows it
 * builds for each URL. One parser and one category item are shared within a test. A successful
 * parse starts the item's list over, so the helper returns top.items afresh and indices count from
 * the new header. An unsupported URL leaves the list untouched and returns an error text. Shared
 * MenuRegistry headers are compared by identity, and rows are checked field by field. Several
 * fields hold icons, counts or API identifiers rather than what their names suggest.
 */
package tkmv.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.activity.MixiUrl;
import app.viewer.MenuRegistry;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tkmv.R;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

/** J2: category lists through MZ3ListParser's dispatcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListParsersTest {
    private MZ3ListParser parser;
    private ListItem top;

    @Before
    public void setUp() {
        TestPages.setUp();
        // The dispatcher gets an Activity built by Robolectric as its context.
        parser = new MZ3ListParser(Robolectric.buildActivity(Activity.class).get());
        // Reused by every parse within a test, and its list is rebuilt each time.
        top = new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "list", "", 0);
    }

    private ArrayList<ListItem> parse(String url, String page) {
        // Null means success; the rows are read back from top.items.
        assertNull(parser.parseCategoryListHtml(new MixiUrl(url), page, top, null, false));
        return top.items;
    }

    @Test
    public void friendsDiariesHaveHeaderRowsAndPager() {
        ArrayList<ListItem> items = parse("https://mixi.jp/new_friend_diary.pl", TestPages.FRIEND_DIARY);

        assertSame(MenuRegistry.friendDiaryLatest, items.get(0));
        ListItem diary = items.get(1);
        assertEquals("次郎", diary.title);
        // The comment count in parentheses is also stored in index.
        assertEquals("旅行記(2)", diary.body);
        assertEquals("04月02日", diary.date);
        assertEquals("https://mixi.jp/view_diary.pl?id=1&owner_id=2", diary.url);
        assertEquals(2, diary.index);
        // The number field carries the diary icon's drawable id, not a count.
        assertEquals(R.drawable.mini_icon_diary003, diary.number);
        ListItem next = items.get(2);
        assertEquals("次を表示", next.title);
        // The pager row adds page=2 to the list URL.
        assertEquals("https://mixi.jp/new_friend_diary.pl?page=2", next.url);
    }

    @Test
    public void communityPostsShowTheDateWithoutEntities() {
        ArrayList<ListItem> items = parse("https://mixi.jp/new_bbs.pl", TestPages.NEW_BBS);

        assertSame(MenuRegistry.communityNewPosts, items.get(0));
        assertEquals("猫の会", items.get(1).title);
        // The date keeps its time and has no character references left in it.
        assertEquals("04月01日 10:00", items.get(1).date);
        // The community-list header follows the last post row.
        assertSame(MenuRegistry.communityList, items.get(2));
    }

    @Test
    public void messageBoxUrlWithQueryIsParsed() {
        // The query string on the box URL must not stop the dispatcher from recognising the inbox.
        ArrayList<ListItem> items = parse("https://api.mixi-platform.com/2/messages/@me/@inbox?fields=@all", TestPages.INBOX_JSON);

        assertSame(MenuRegistry.messageInbox, items.get(0));
        // A CONFIG item sits between the header and the first message.
        assertEquals(ElementKind.CONFIG, items.get(1).type);
        ListItem message = items.get(2);
        assertEquals("三郎", message.title);
        assertEquals("件名", message.body);
        assertEquals("本文", message.extra);
        assertEquals("2020/04/01 10:20", message.date);
        // The message URL puts the message id into the path ahead of the box URL's query.
        assertEquals("https://api.mixi-platform.com/2/messages/@me/@inbox/abc?fields=@all", message.url);
        assertTrue(message.isHidden);
        // The order field carries the new-message icon's drawable id.
        assertEquals(R.drawable.icon19_message_new, message.order);
        // The next-page URL appends startIndex=1 after the existing query.
        assertEquals("https://api.mixi-platform.com/2/messages/@me/@inbox?fields=@all&startIndex=1", items.get(3).url);
    }

    @Test
    public void newsCategoryAndRankingPagesAreParsed() {
        ArrayList<ListItem> items = parse("https://news.mixi.jp/list_news_category.pl?id=1&type=bn&sort=1", TestPages.NEWS_CATEGORY);

        // The first row is the category title, and it links back to this same URL.
        assertEquals("社会", items.get(0).title);
        assertEquals("https://news.mixi.jp/list_news_category.pl?id=1&type=bn&sort=1", items.get(0).url);
        ListItem news = items.get(1);
        assertEquals("大ニュース", news.title);
        assertEquals("新聞", news.body);
        assertEquals("https://news.mixi.jp/view_news.pl?id=5&media_id=6", news.url);
        ListItem sort = items.get(2);
        assertEquals("社会　最新のニュース", sort.title);
        // On a page sorted with sort=1, the sort row links to sort=0 and is titled with the
        // category name plus the latest-news label.
        assertEquals("https://news.mixi.jp/list_news_category.pl?id=1&type=bn&sort=0", sort.url);
        assertEquals(ElementGroup.NewsGroup, items.get(3).menuId);
        // Two menu-group items follow the sort row.
        assertEquals(ElementGroup.NewsRankingGroup, items.get(4).menuId);

        // The ranking page reads the same layout, so the same fixture yields the same first news
        // row.
        assertEquals("大ニュース", parse("https://news.mixi.jp/show_ranking.pl?type=access", TestPages.NEWS_CATEGORY).get(1).title);
    }

    @Test
    public void errorAnswersAreReturned() {
        // A row added before the call lets the test see whether a failed parse touches the list.
        top.items.add(MenuRegistry.topPage);

        assertEquals("非サポートのURLです", parser.parseCategoryListHtml(new MixiUrl("https://example.com/list.pl"), "", top, null, true));
        // The unsupported URL returns its message and leaves the existing row in place.
        assertEquals(1, top.items.size());

        String error = parser.parseCategoryListHtml(new MixiUrl("https://mixi.jp/system/rpc.json"), "{\"error\":{\"message\":\"denied\"}}", top, null, true);
        // An RPC answer with an error object also returns a message instead of null; its exact
        // text is not checked.
        assertTrue(error != null && !error.isEmpty());
    }

    @Test
    public void siteListsReadTheirRows() {
        ArrayList<ListItem> visitors = parse("https://mixi.jp/list_visitor.pl", TestPages.VISITORS);
        // The header title includes the total access count read from the page.
        assertEquals("訪問者 (総アクセス数:1234)", visitors.get(0).title);
        // The second row links to the list of visits you made.
        assertEquals("https://mixi.jp/list_self_visitor.pl", visitors.get(1).url);
        ListItem visit = visitors.get(2);
        assertEquals("四郎", visit.title);
        assertEquals("https://mixi.jp/show_friend.pl?id=5", visit.url);
        assertEquals("04月03日 12:00", visit.date);
        // The row's first child links to a second profile.
        assertEquals("https://mixi.jp/show_friend.pl?id=6", visit.children.get(0).url);

        ListItem comment = parse("https://mixi.jp/new_all_comment.pl", TestPages.ALL_COMMENTS).get(1);
        // After the second parse, index 0 holds the comment header, which shows the list was
        // rebuilt and not appended to.
        assertSame(MenuRegistry.recentCommentedDiary, top.items.get(0));
        assertEquals("六郎", comment.title);
        assertEquals("夏の日記(5)", comment.body);
        // As in the other lists, index repeats the count in parentheses, here 5.
        assertEquals(5, comment.index);
        assertEquals("04月04日", comment.date);

        ListItem received = parse("https://mixi.jp/list_comment.pl", TestPages.DIARY_COMMENTS).get(1);
        assertEquals("七郎", received.title);
        assertEquals("https://mixi.jp/view_diary.pl?id=3&owner_id=4", received.url);

        ArrayList<ListItem> diaries = parse("https://mixi.jp/list_diary.pl", TestPages.MY_DIARIES);
        assertSame(MenuRegistry.myDiaryList, diaries.get(0));
        assertEquals("冬の日記", diaries.get(1).body);
        assertEquals(4, diaries.get(1).index);
        // The like label keeps full-width parentheses around the count.
        assertEquals("イイネ！（2）", diaries.get(1).name);

        ListItem community = parse("https://mixi.jp/list_bookmark.pl?kind=community", TestPages.BOOKMARKS).get(1);
        assertEquals("猫の会", community.title);
        assertEquals("猫好き", community.body);
        // The kind parameter selects the community bookmark layout.
        assertEquals("https://mixi.jp/view_community.pl?id=9", community.url);
    }

    @Test
    public void apiListsReadTheirEntries() {
        ArrayList<ListItem> friends = parse("https://api.mixi-platform.com/2/people/@me/@friends?sortBy=lastLogin", TestPages.FRIENDS_JSON);
        assertSame(MenuRegistry.friendsList, friends.get(0));
        // A URL-selection item follows the header, ahead of the friend rows.
        assertEquals(ElementKind.URL_SELECTION, friends.get(1).type);
        ListItem friend = friends.get(2);
        assertEquals("八郎", friend.title);
        assertEquals("山田 八郎", friend.body);
        // The last-login sort shows a relative time in the date field.
        assertEquals("2時間以内", friend.date);
        assertTrue(friends.get(3).url.endsWith("&startIndex=1"));
        // A notice message follows the pager row.
        assertEquals(ElementKind.NOTICE_MESSAGE, friends.get(4).type);

        ArrayList<ListItem> images = parse("https://api.mixi-platform.com/2/people/images/@me/@self",
                "{\"entry\":[{\"id\":\"p1\",\"thumbnailUrl\":\"https://img.example/p1.jpg\",\"privacy\":\"friends\",\"primary\":true}]}");
        // The title joins the friends-only privacy label and the primary-image mark with a
        // full-width space, and the photo id goes into linkText.
        assertEquals("友人向け　【プロフィール画像】", images.get(1).title);
        assertEquals("p1", images.get(1).linkText);
        // The add-image menu item follows the images.
        assertSame(MenuRegistry.addProfileImage, images.get(2));

        // The notice list has no header, so its first row is already a notice.
        ListItem notice = parse("https://mixi.jp/system/rpc.json", TestPages.NOTICE_JSON).get(0);
        assertEquals("九郎さん", notice.title);
        assertEquals("「冬の日記」に2件イイネ！がつきました。", notice.body);
        assertEquals("https://mixi.jp/view_diary.pl?id=3&owner_id=100", notice.url);
        // Notice rows are created hidden.
        assertTrue(notice.isHidden);
    }

    @Test
    public void moreSiteListsReadTheirRows() {
        ArrayList<ListItem> communities = parse("https://mixi.jp/list_community.pl", TestPages.COMMUNITIES);
        assertEquals("▼すべて", communities.get(1).title);
        // The category row holds the category filter link as its first child.
        assertEquals("https://mixi.jp/list_community.pl?category=1", communities.get(1).children.get(0).url);
        assertEquals("猫の会", communities.get(2).title);
        assertEquals("https://img.example/c.jpg", communities.get(2).imageUrl);
        // The search item is read from the end of the list, so rows may be added before it without
        // breaking this check.
        assertSame(MenuRegistry.searchCommunity, communities.get(communities.size() - 1));

        ArrayList<ListItem> mylist = parse("https://mixi.jp/view_mylist.pl", TestPages.MYLIST);
        // The group title row starts with the ▼ mark and comes before the member rows.
        assertEquals("▼友人以外", mylist.get(1).title);
        assertEquals("十二郎", mylist.get(2).title);
        assertEquals("https://mixi.jp/show_friend.pl?id=12", mylist.get(2).url);

        ArrayList<ListItem> visits = parse("https://mixi.jp/list_self_visitor.pl", TestPages.MY_VISITS);
        assertEquals("十三郎", visits.get(1).title);
        // The delete-visits action follows the visit rows.
        assertEquals("あしあとの削除", visits.get(2).title);

        ListItem activity = parse("https://mixi.jp/new_activity_feed.pl", TestPages.ACTIVITY).get(1);
        assertEquals("十四郎", activity.title);
        assertEquals("日記を書きました", activity.body);
        assertEquals("https://mixi.jp/view_diary.pl?id=14&owner_id=14", activity.url);

        ArrayList<ListItem> commented = parse("https://mixi.jp/new_comment.pl", TestPages.BBS_COMMENTS);
        assertSame(MenuRegistry.recentCommentedDiary, commented.get(0));
        assertEquals("猫の会", commented.get(1).title);
        // Community comments carry the community-topic icon instead of the diary icon.
        assertEquals(R.drawable.mini_icon_community_topic001, commented.get(1).number);

        ArrayList<ListItem> news = parse("https://news.mixi.jp/list_news.pl?from=home", TestPages.NEWS_HOME);
        assertSame(MenuRegistry.newsList, news.get(0));
        assertEquals("写真ニュース", news.get(2).title);
        assertEquals("https://news.mixi.jp/view_news.pl?id=20", news.get(2).url);
        assertEquals("注目記事", news.get(3).title);
        // The entertainment header is located by identity, and the row right after it must be the
        // entertainment article.
        int entertainment = news.indexOf(MenuRegistry.entertainmentNews);
        assertEquals("芸能記事", news.get(entertainment + 1).title);
        // The trend header must appear exactly once in the list.
        assertEquals(1, java.util.Collections.frequency(news, MenuRegistry.trendNews));
    }
}
