/*
 * Picks the parser for a fetched page by its request URL and lets that parser fill data.items. The
 * top page goes to MZ3HomeParser with progressive parsing off, so it finishes in one call. After a
 * supported parse a blank filler item can be appended, and the method returns null on success or
 * an error message otherwise.
 */
package tkmv.parser;

import tkmv.R;

import android.app.Activity;

import app.activity.MixiUrl;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;

import kotlin.text.Regex;

import tkmv.parser.list.ListBookmarkCommunityParser;
import tkmv.parser.list.ListDiaryCommentParser;
import tkmv.parser.list.ListDiaryParser;
import tkmv.parser.list.ListFriendsParser;
import tkmv.parser.list.ListIineCommentNoticeParser;
import tkmv.parser.list.ListListCommunityParser;
import tkmv.parser.list.ListMyVisitParser;
import tkmv.parser.list.ListNewActivityFeedParser;
import tkmv.parser.list.ListNewAllCommentParser;
import tkmv.parser.list.ListNewBbsCommentParser;
import tkmv.parser.list.ListNewBbsParser;
import tkmv.parser.list.ListNewFriendDiaryParser;
import tkmv.parser.list.ListNewsHomeParser;
import tkmv.parser.list.ListViewMylistParser;
import tkmv.parser.list.ListVisitorParser;
import tkmv.parser.list.MessagesParser;
import tkmv.parser.list.ProfileImageParser;

public final class MZ3ListParser {
    public static final Companion Companion = new Companion();
    /**
     * Handed only to the messages and news parsers.
     */
    private final Activity mActivity;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Appends one BASIC_ELEMENT item in group Other with a single space as its title and body
         * and an empty url and date; callers here add it only when the list already has items.
         */
        public final void addDummyData(ListItem data) {
            ArrayList<ListItem> items = data.items;
            String title = " ";
            String body = " ";
            String date = "";
            items.add(new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, title, "", date, body));
        }

        /**
         * Maps a url to a small icon resource by substring, testing in the order written so the
         * first match wins; for example, view_diary.pl?id=5 gives the diary icon. Returns 0 when
         * no marker matches.
         */
        public static int getLeftIconByUrl(String url) {
            int iconId;
            if (url.contains("view_bbs.pl")) {
                return R.drawable.mini_icon_community_topic001;
            }
            if (url.contains("view_event.pl")) {
                return R.drawable.mini_icon_community_event001;
            }
            if (url.contains("view_enquete.pl")) {
                return R.drawable.mini_icon_community_enquete001;
            }
            if (url.contains("view_voice.pl")) {
                iconId = R.drawable.mini_icon_voice002;
            } else if (url.contains("view_diary.pl")) {
                iconId = R.drawable.mini_icon_diary003;
            } else if (url.contains("view_photo.pl")) {
                iconId = R.drawable.mini_icon_photo005;
            } else if (url.contains("view_schedule_entry.pl")) {
                iconId = R.drawable.mini_icon_schedule002;
            } else if (url.contains("view_check.pl")) {
                iconId = R.drawable.mini_icon_check001;
            } else if (url.contains("view_page_feed_entry.pl")) {
                return R.drawable.mini_icon_page001;
            } else {
                return 0;
            }
            return iconId;
        }
    }

    /**
     * Static shortcut to Companion.getLeftIconByUrl.
     */
    public static int getLeftIconByUrl(String url) {
        return Companion.getLeftIconByUrl(url);
    }

    public MZ3ListParser(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Branches are tried from top to bottom and only the first match runs. Returns null after a
     * supported parse, the error string from ListIineCommentNoticeParser when it reports one, or a
     * fixed unsupported-URL message; in both error cases the filler item and the end log are
     * skipped.
     */
    public final String parseCategoryListHtml(MixiUrl requestUrl, String responseText, ListItem data, String json, boolean addDummyData) {
        long start = System.currentTimeMillis();
        MyLog.d("parseCategoryListHtml start ----------");
        if (requestUrl.isSameHostAndPath("https://mixi.jp/")) {
            new MZ3HomeParser(false).parseMixiHome(responseText, data, json);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/list_visitor.pl")) {
            new ListVisitorParser().parse(responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/new_friend_diary.pl")) {
            new ListNewFriendDiaryParser().parse(responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/new_all_comment.pl")) {
            new ListNewAllCommentParser().parse(responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/new_activity_feed.pl")) {
            new ListNewActivityFeedParser().parse(responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/list_diary.pl")) {
            new ListDiaryParser().parse(requestUrl, responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/list_comment.pl")) {
            new ListDiaryCommentParser().parse(responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/new_comment.pl")) {
            // new_comment.pl and new_bbs_comment.pl share ListNewBbsCommentParser.
            new ListNewBbsCommentParser().parse(requestUrl, responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/new_bbs.pl")) {
            new ListNewBbsParser().parse(requestUrl, responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/new_bbs_comment.pl")) {
            new ListNewBbsCommentParser().parse(requestUrl, responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/list_community.pl")) {
            new ListListCommunityParser().parse(responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/list_self_visitor.pl")) {
            new ListMyVisitParser().parse(requestUrl, responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/view_mylist.pl")) {
            new ListViewMylistParser().parse(responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://api.mixi-platform.com/2/people/images/@me/@self")) {
            new ProfileImageParser().parse(responseText, data);
        } else if (requestUrl.matchesPattern(new Regex("^https://api\\.mixi-platform\\.com/2/people/@me/.*"))) {
            new ListFriendsParser().parse(responseText, data);
        } else if (requestUrl.matchesPattern(new Regex("https?://api\\.mixi-platform\\.com/2/messages/@me.*"))) {
            new MessagesParser(this.mActivity).parse(requestUrl, responseText, data);
        } else if (requestUrl.isSameHostAndPath("https://mixi.jp/system/rpc.json")) {
            // A null result means success and falls through to the shared filler step.
            String error = new ListIineCommentNoticeParser().parse(requestUrl, responseText, data);
            if (error != null) {
                return error;
            }
        } else if (requestUrl.matchesPattern(new Regex("https?://mixi\\.jp/list_bookmark\\.pl.*kind=community.*"))) {
            new ListBookmarkCommunityParser().parse(responseText, data);
        } else if (requestUrl.matchesPattern(new Regex("https?://news\\.mixi\\.jp/list_news\\.pl.*"))) {
            ListNewsHomeParser.INSTANCE.parse(responseText, data, this.mActivity);
        } else if (requestUrl.matchesPattern(new Regex("https?://news\\.mixi\\.jp/list_news_category\\.pl.*"))) {
            // Category lists and rankings use the same news list parser, which also receives the
            // full url.
            MZ3ListNewsParser.parseListNews(this.mActivity, requestUrl.url, responseText, data);
        } else if (requestUrl.matchesPattern(new Regex("https?://news\\.mixi\\.jp/show_ranking\\.pl.*"))) {
            MZ3ListNewsParser.parseListNews(this.mActivity, requestUrl.url, responseText, data);
        } else {
            // Unsupported URLs leave data untouched and return the message to the caller.
            MyLog.ee("非サポートのURLです [" + requestUrl + ']');
            return "非サポートのURLです";
        }
        // The filler is only added to non-empty lists, so an empty result stays empty.
        if (data.items.size() > 0 && addDummyData) {
            Companion.addDummyData(data);
        }
        MyLog.dWithElapsedTime("parseCategoryListHtml end ---------- parse elapsed[{elapsed}ms]", start);
        return null;
    }
}
