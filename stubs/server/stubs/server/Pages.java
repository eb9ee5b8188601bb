// A stand-in for the site's web pages (mixi.jp, photo.mixi.jp, news.mixi.jp), part of the test
// server in stubs/server: each page is built from the Store in the markup the app's parsers
// select (tkmv.parser and tkmv.parser.list), and the site's form posts (community comments,
// deletes, enquete answers) change the Store. A visitor without the session cookie gets the
// logged-out page (login form), as the site gives it.
package stubs.server;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.SiteServer.Req;
import stubs.server.SiteServer.Resp;
import stubs.server.Store.Rec;

/**
 * Builds HTML pages from the Store's records for each request path and applies the form posts that
 * add or remove records. page dispatches on host and path. The news host is served with or without
 * a member. Apart from logout and the authorize-success page, a request with no member gets the
 * login form. Every other page is wrapped by doc, which adds the gateway script carrying the
 * session's post key. Records point at one another through string keys such as "diary:" or
 * "voice:" plus an id, which the comment and like lookups match. Text is escaped through h. Dates
 * are formatted at UTC+9, except stamp, which uses the system time zone.
 */
final class Pages {
    private static final String[][] NEWS_CATEGORIES = {{"7", "エンタメ"}, {"3", "トレンド"}, {"1", "社会"}, {"4", "地域"},
            {"10", "コラム"}, {"2", "ライフスタイル"}, {"9", "ゲーム・アニメ"}, {"8", "IT・テクノロジー"}, {"6", "スポーツ"}, {"5", "海外"}};

    private final Store st;
    private final Api api;

    Pages(Store st, Api api) {
        this.st = st;
        this.api = api;
    }

    static String h(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br />");
    }

    static String date(long time) {
        return Instant.ofEpochSecond(time).atOffset(ZoneOffset.ofHours(9)).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm"));
    }

    static String shortDate(long time) {
        return Instant.ofEpochSecond(time).atOffset(ZoneOffset.ofHours(9)).format(DateTimeFormatter.ofPattern("MM月dd日 HH:mm"));
    }

    /** A time as the voice pages' hidden commentPostTime carries it: yyyyMMddHHmmss, read back in the app's own time zone. */
    static String stamp(long time) {
        return Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    private static String style(String url) { return " style=\"background-image:url(" + url + ")\""; }

    private String link(String member) { return "<a href=\"" + Api.profile(member) + "\">" + h(st.name(member)) + "</a>"; }

    /** The page frame: js-gateway keys, bodyArea and footerArea, as every site page has them. */
    private Resp doc(Req q, String title, String gatewayExtra, String body) {
        String me = q.member, key = SiteServer.postKey(q.session);
        return Resp.html("<!DOCTYPE html>\n<html lang=\"ja\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=EUC-JP\" />"
                + "<title>[mixi] " + h(title) + "</title></head>\n<body>\n"
                + "<script id=\"js-gateway\" type=\"text/javascript\"><!--{\"ajax_post_key\":\"" + key + "\",\"auth_key\":\"" + key
                + "\",\"rpc_post_key\":\"" + key + "\",\"login_member_id\":\"" + me + "\",\"member_id\":\"" + me + "\",\"is_timeline\":1"
                + gatewayExtra + "}--></script>\n"
                + "<div id=\"headerArea\"><p class=\"logout\"><a href=\"/logout.pl\">ログアウト</a></p></div>\n"
                + "<div id=\"bodyArea\">\n" + body + "\n<!--/bodyArea--></div>\n<div id=\"footerArea\"><p>stand-in site</p></div>\n</body></html>\n");
    }

    Resp loginPage(String next) {
        return Resp.html("<!DOCTYPE html>\n<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=EUC-JP\" />"
                + "<title>[mixi] ログイン</title></head><body><div id=\"bodyArea\">\n"
                + "<form action=\"/login.pl\" method=\"post\" name=\"login_form\">\n"
                + "<input type=\"text\" name=\"email\" /><input type=\"password\" name=\"password\" />\n"
                + "<input type=\"hidden\" name=\"next_url\" value=\"" + h(next) + "\" />\n"
                + "<input type=\"submit\" value=\"ログイン\" /></form>\n"
                + "<p><a href=\"https://mixi.jp/remind_password.pl\">パスワードを忘れた方</a></p>\n<!--/bodyArea--></div></body></html>\n");
    }

    Resp authorizePage(Req q) {
        StringBuilder hidden = new StringBuilder();
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            hidden.append("<input type=\"hidden\" name=\"").append(h(e.getKey())).append("\" value=\"").append(h(e.getValue())).append("\" />");
        }
        return doc(q, "アプリの認証", "", "<h2>アプリケーション(" + h(q.p("client_id")) + ")に次の権限を許可しますか</h2>\n<p class=\"scope\">"
                + h(q.p("scope")) + "</p>\n<form action=\"/connect_authorize.pl\" method=\"post\" name=\"authorize_form\">" + hidden
                + "<input type=\"submit\" name=\"accept\" value=\"同意する\" /></form>\n<p><a id=\"accept\" href=\"/connect_authorize.pl?"
                + q.query + "&accept=1\">同意する</a></p>");
    }

    Resp page(Req q) {
        String path = q.path;
        if (q.host.equals("news.mixi.jp")) return q.member == null ? loggedOutNews(q) : news(q);
        if (path.equals("/logout.pl")) {
            st.remove(st.find("session", "id", q.session == null ? "" : q.session));
            return Resp.redirect("/").header("Set-Cookie", SiteServer.COOKIE + "=; Path=/; Max-Age=0");
        }
        if (path.equals("/connect_authorize_success.html")) return Resp.html("<html><body><p>認証が完了しました。</p><p class=\"code\">" + h(q.p("code")) + "</p></body></html>");
        if (q.member == null) return loginPage(q.url());
        if (q.host.equals("photo.mixi.jp") && path.matches("/(home|list_album)\\.pl")) return albums(q);
        switch (path) {
            case "/":
            case "/home.pl": return home(q);
            case "/view_diary.pl": return diary(q);
            case "/list_diary.pl": return listDiary(q);
            case "/new_friend_diary.pl": return newFriendDiary(q);
            case "/new_comment.pl": return newComment(q, "diary", "コメントした日記");
            case "/new_bbs_comment.pl": return newComment(q, "bbs|event|enquete", "コメントしたトピック");
            case "/new_voice_comment.pl": return newComment(q, "voice", "コメントしたつぶやき");
            case "/new_all_comment.pl": return newAllComment(q);
            case "/list_comment.pl": return listComment(q);
            case "/list_self_visitor.pl": return selfVisitor(q);
            case "/new_bbs.pl": return newBbs(q);
            case "/new_activity_feed.pl": return activityFeed(q);
            case "/view_mylist.pl": return myList(q);
            case "/list_bookmark.pl": return bookmarkCommunity(q);
            case "/delete_comment.pl":
            case "/delete_bbs_comment.pl": return deleteComment(q);
            case "/view_bbs.pl": return bbs(q);
            case "/view_event.pl": return event(q);
            case "/view_enquete.pl": return enquete(q);
            case "/add_community_comment.pl": return addCommunityComment(q);
            case "/reply_enquete.pl": return replyEnquete(q);
            case "/view_community.pl": return community(q);
            case "/list_community.pl": return listCommunity(q);
            case "/recent_voice.pl":
            case "/list_voice.pl":
            case "/view_voice.pl": return voices(q);
            case "/show_friend.pl":
            case "/show_profile.pl": return profile(q);
            case "/list_visitor.pl": return visitors(q);
            case "/ajax_show_group_member.pl": return diaryViewers(q);
            case "/view_album.pl": return album(q);
            case "/view_photo.pl": return photo(q);
            case "/list_album.pl":
            case "/new_album.pl": return albums(q);
            default:
                return doc(q, "ページが見つかりません", "", "<p class=\"messageAlert\">ページが見つかりません</p>").status(404);
        }
    }

    // ---- home

    private Resp home(Req q) {
        String me = q.member;
        StringBuilder b = new StringBuilder("<div id=\"bodyMainArea\">\n<div class=\"profilePhoto\"><a href=\"https://mixi.jp/show_profile.pl?id=")
                .append(me).append("\"><img src=\"https://profile.img.mixi.jp/photo/member/").append(me).append(".jpg\" alt=\"\" /></a>")
                .append("<p class=\"name\"><span>").append(h(st.name(me))).append("</span></p></div>\n")
                .append("<ul class=\"profileNavi\"><li><a href=\"https://mixi.jp/list_community.pl?id=").append(me).append("\">コミュニティ</a></li></ul>\n")
                .append("<ul class=\"noticeList\">");
        for (String[] n : new String[][] {{"iine", "イイネ！"}, {"comment", "コメント"}, {"relation", "訪問者"}}) {
            int unread = api.unread(me, n[0]);
            b.append("<li class=\"").append(n[0]).append("\"><a href=\"javascript:void(0);\" class=\"").append(unread > 0 ? "new" : "none")
                    .append("\" title=\"").append(n[1]).append("\">").append(n[1]).append("(").append(unread).append(")</a></li>");
        }
        b.append("</ul>\n<div id=\"JS_categorizedFlowContainer\" class=\"recentStream\"><ul>");
        List<String> who = st.friends(me);
        who.add(me);
        for (Rec a : Store.newest(new ArrayList<>(st.list("album")))) {
            String o = a.s("owner");
            if (!who.contains(o) || !st.visible(me, o, a.s("visibility"))) continue;
            List<Rec> photos = st.where("photo", "album", a.s("id"));
            b.append("<li class=\"feed01\" data-service=\"album\" data-owner-id=\"").append(o).append("\" data-owner-nickname=\"").append(h(st.name(o)))
                    .append("\" data-owner-thumbnail-url=\"").append(Api.icon(o)).append("\" data-timestamp=\"").append(a.s("time"))
                    .append("\" data-feedback-count=\"0\" data-comment-count=\"").append(st.comments("album:" + a.s("id")).size()).append("\" data-title-html=\"")
                    .append(h(a.s("title"))).append("\"><div class=\"feedContent\"><p class=\"title\"><a href=\"https://photo.mixi.jp/view_album.pl?album_id=")
                    .append(a.s("id")).append("&owner_id=").append(o).append("\">").append(h(a.s("title"))).append("</a></p><p class=\"description\">")
                    .append(h(a.s("desc"))).append("</p>");
            if (!photos.isEmpty()) b.append("<p class=\"item\"><a href=\"https://photo.mixi.jp/view_photo.pl?photo_id=").append(photos.get(0).s("id"))
                    .append("&owner_id=").append(o).append("\"><img src=\"").append(Api.photoUrl(photos.get(0), "s")).append("\" alt=\"\" /></a></p>");
            b.append("</div></li>");
        }
        b.append("</ul><!--/activityStream--></div>\n</div>\n<div id=\"bodySub02\">\n<div id=\"myMixiList\"><table><tr>");
        for (String f : st.friends(me)) {
            b.append("<td><a href=\"").append(Api.profile(f)).append("\"").append(style(Api.icon(f))).append("></a><span>").append(h(st.name(f)))
                    .append("(").append(st.friends(f).size()).append(")</span></td>");
        }
        b.append("</tr></table><!--/myMixiList--></div>\n<div id=\"communityList\"><table><tr>");
        for (Rec c : myCommunities(me)) {
            b.append("<td><a href=\"view_community.pl?id=").append(c.s("id")).append("\"").append(style(communityIcon(c))).append(">")
                    .append("<span>").append(h(c.s("name"))).append("</span></a></td>");
        }
        b.append("</tr></table><!--/[CommunityList]--></div>\n<div id=\"communityFeed\"><ul>");
        for (Rec t : Store.newest(communityTopics(me))) {
            Rec c = st.find("community", "id", t.s("comm"));
            b.append("<li class=\"feed\"><div class=\"thumb\"><a href=\"view_community.pl?id=").append(c.s("id")).append("\"><img src=\"")
                    .append(communityIcon(c)).append("\" alt=\"\" /></a></div><p class=\"title\"><a href=\"").append(topicUrl(t)).append("\">")
                    .append(h(t.s("title"))).append("</a><span>").append(shortDate(t.n("time"))).append("</span></p><p class=\"name\"><a href=\"view_community.pl?id=")
                    .append(c.s("id")).append("\">").append(h(c.s("name"))).append("</a></p></li>");
        }
        b.append("</ul><p class=\"moreLink01\"><a href=\"new_bbs.pl\">もっと見る</a></p></div>\n<ul class=\"newsList\">");
        for (Rec n : Store.newest(new ArrayList<>(st.list("news")))) {
            b.append("<li><a href=\"https://news.mixi.jp/view_news.pl?id=").append(n.s("id")).append("&media_id=1\">").append(h(n.s("title")))
                    .append("</a><span class=\"reactionCountBalloon\"><a href=\"#\">").append(st.comments("news:" + n.s("id")).size()).append("</a></span></li>");
        }
        b.append("</ul>\n<!--[mixiNewsRankingArea]--><ul class=\"newsList\">");
        int rank = 0;
        for (Rec n : Store.newest(new ArrayList<>(st.list("news")))) {
            b.append("<li><dl><dt class=\"newsRankNumber\">").append(++rank).append("</dt><dd><a href=\"https://news.mixi.jp/view_news.pl?id=").append(n.s("id"))
                    .append("&media_id=1\">").append(h(n.s("title"))).append("</a></dd></dl></li>");
        }
        b.append("</ul><!--/[mixiNewsRankingArea]-->\n<!--[SiteInfo]--><ul>");
        for (Rec i : st.list("info")) b.append("<li><a href=\"").append(h(i.s("url"))).append("\">").append(h(i.s("title"))).append("</a></li>");
        b.append("</ul><!--/[SiteInfo]-->\n</div>");
        return doc(q, "ホーム", "", b.toString());
    }

    private List<Rec> myCommunities(String me) {
        List<Rec> out = new ArrayList<>();
        for (Rec c : st.list("community")) if (("," + c.s("members") + ",").contains("," + me + ",")) out.add(c);
        return out;
    }

    private List<Rec> communityTopics(String me) {
        List<Rec> out = new ArrayList<>();
        for (Rec c : myCommunities(me)) out.addAll(st.where("topic", "comm", c.s("id")));
        return out;
    }

    private static String communityIcon(Rec c) { return "https://img.mixi.net/photo/comm/" + c.s("id") + "s.jpg"; }

    private static String topicUrl(Rec t) {
        return "https://mixi.jp/view_" + t.s("kind") + ".pl?id=" + t.s("id") + "&comm_id=" + t.s("comm");
    }

    // ---- diaries

    private Resp diary(Req q) {
        Rec d = st.find("diary", "id", q.p("id"));
        if (d == null || !st.visible(q.member, d.s("owner"), d.s("visibility"))) {
            return doc(q, "日記", "", "<p class=\"messageAlert\">データがありません</p>");
        }
        String me = q.member, owner = d.s("owner"), on = "diary:" + d.s("id");
        StringBuilder b = new StringBuilder();
        if (owner.equals(me)) b.append("<div class=\"diaryTitle\"><h2>").append(h(d.s("title"))).append("</h2></div>\n");
        else b.append("<div class=\"diaryTitleFriend\"><h2><a href=\"https://mixi.jp/show_friend.pl?id=").append(owner).append("\">")
                .append(h(st.name(owner))).append("</a>さんの日記</h2></div>\n");
        b.append("<!--[viewDiaryBox]--><div class=\"viewDiaryBox\"><div class=\"listDiaryTitle\"><dl><dt>").append(h(d.s("title")))
                .append("</dt><dd>").append(date(d.n("time"))).append("</dd></dl></div>\n<div id=\"diary_body\">").append(h(d.s("body"))).append("</div>\n");
        if (!d.s("photos").isEmpty()) {
            b.append("<table class=\"diaryPhoto\"><tr>");
            for (String id : d.s("photos").split(",")) {
                Rec p = st.find("photo", "id", id);
                if (p != null) b.append("<td><img src=\"").append(Api.photoUrl(p, "s")).append("\" alt=\"\" /></td>");
            }
            b.append("</tr></table>\n");
        }
        b.append("<ul class=\"diaryUtility\"><li><a class=\"iine JS_iine\" href=\"javascript:void(0);\" rel=\"name=diary.feedback\">イイネ！</a></li>")
                .append("<li><a class=\"comment\" href=\"#comment\">コメント</a></li></ul>\n<div class=\"iineList\"><p>イイネ！(")
                .append(st.likes(on).size()).append(")</p><ul>");
        for (Rec l : st.likes(on)) {
            b.append("<li>").append(link(l.s("member")));
            if (l.s("member").equals(me)) b.append(" <a href=\"javascript:void(0);\" class=\"deleteButton\">取消</a>");
            b.append("</li>");
        }
        b.append("</ul></div>\n<p><a id=\"viewerListSwitch\" href=\"javascript:void(0);\">公開範囲</a></p></div><!--/viewDiaryBox-->\n")
                .append("<!--comment--><div class=\"commentListArea\"><ul>");
        for (Rec c : st.comments(on)) {
            b.append("<li class=\"commentRow\"><dl class=\"comment\" id=\"comment_").append(c.s("id")).append("\"><dt>").append(link(c.s("author")))
                    .append(" <span class=\"date\">").append(date(c.n("time"))).append("</span>");
            if (c.s("author").equals(me) || owner.equals(me)) {
                b.append(" | <a href=\"delete_comment.pl?diary_id=").append(d.s("id")).append("&comment_id=").append(c.s("id")).append("\">削除</a>");
            }
            b.append("</dt><dd>").append(h(c.s("body"))).append("</dd></dl></li>");
        }
        b.append("</ul><!--/commentListArea--></div><!--/comment-->\n");
        String extra = ",\"diary_config\":{\"member_id\":\"" + me + "\",\"diary_id\":\"" + d.s("id") + "\",\"owner_id\":\"" + owner + "\"}";
        return doc(q, d.s("title"), extra, b.toString());
    }

    /** A member's diaries (?id=, else the viewer's), optionally of one month (?year=&month=), with the month history. */
    private Resp listDiary(Req q) {
        String owner = q.p("id").isEmpty() ? q.member : q.p("id");
        DateTimeFormatter ym = DateTimeFormatter.ofPattern("yyyy,M");
        java.util.Map<String, List<String>> months = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        StringBuilder b = new StringBuilder("<div class=\"listDiaryArea\">");
        List<Rec> list = new ArrayList<>();
        for (Rec d : Store.newest(st.where("diary", "owner", owner))) {
            if (!st.visible(q.member, owner, d.s("visibility"))) continue;
            String[] when = Instant.ofEpochSecond(d.n("time")).atOffset(ZoneOffset.ofHours(9)).format(ym).split(",");
            List<String> m = months.computeIfAbsent(when[0], k -> new ArrayList<>());
            if (!m.contains(when[1])) m.add(when[1]);
            if (q.p("year").isEmpty() || (q.p("year").equals(when[0]) && (q.p("month").isEmpty() || q.p("month").equals(when[1])))) list.add(d);
        }
        for (int i = 0; i < list.size(); i++) {
            Rec d = list.get(i);
            String on = "diary:" + d.s("id");
            b.append("<div class=\"listDiaryBlock").append(i == list.size() - 1 ? "Last" : "").append("\"><div class=\"listDiaryTitle\"><dl><dt><a href=\"")
                    .append(diaryUrl(d)).append("\">").append(h(d.s("title"))).append("</a></dt><dd>").append(date(d.n("time")))
                    .append("</dd></dl></div><ul class=\"feedback\"><li><a href=\"").append(diaryUrl(d)).append("#comment\">コメント（").append(st.comments(on).size())
                    .append("）</a></li><li><a href=\"#\">イイネ！（").append(st.likes(on).size()).append("）</a></li></ul></div>\n");
        }
        b.append("</div>\n<div class=\"diaryHistory\"><dl>");
        for (java.util.Map.Entry<String, List<String>> y : months.entrySet()) {
            b.append("<dt><a href=\"list_diary.pl?id=").append(owner).append("&year=").append(y.getKey()).append("\" title=\"").append(y.getKey())
                    .append("年\">").append(y.getKey()).append("年</a></dt><dd><ul>");
            for (String m : y.getValue()) {
                b.append("<li><a href=\"list_diary.pl?id=").append(owner).append("&year=").append(y.getKey()).append("&month=").append(m)
                        .append("\" title=\"").append(y.getKey()).append("年").append(m).append("月\">").append(m).append("月</a></li>");
            }
            b.append("</ul></dd>");
        }
        String title = st.name(owner) + "さんの日記" + (q.p("year").isEmpty() ? "" : " " + q.p("year") + "年" + (q.p("month").isEmpty() ? "" : q.p("month") + "月"));
        return doc(q, title, "", b.append("</dl></div>").toString());
    }

    private Resp newFriendDiary(Req q) {
        List<Rec> list = new ArrayList<>();
        for (String f : st.friends(q.member)) for (Rec d : st.where("diary", "owner", f)) if (st.visible(q.member, f, d.s("visibility"))) list.add(d);
        List<String> rows = new ArrayList<>();
        for (Rec d : Store.newest(list)) rows.add(entry(d.n("time"), diaryUrl(d), d.s("title") + " (" + st.comments("diary:" + d.s("id")).size() + ")", st.name(d.s("owner"))));
        return doc(q, "友人の最新日記", "", entryList(q, rows));
    }

    private static String diaryUrl(Rec d) { return "view_diary.pl?id=" + d.s("id") + "&owner_id=" + d.s("owner"); }

    /** One row of the site's recent lists: date, the linked text, then the name in brackets. */
    private static String entry(long time, String url, String text, String name) {
        return "<li><dl><dt>" + shortDate(time) + "</dt><dd><a href=\"" + url + "\">" + h(text) + "</a>" + (name == null ? "" : " (" + h(name) + ")") + "</dd></dl></li>";
    }

    /** The rows of one page (?page=N, 20 a page) in ul.entryList01, and a "次を表示" link when more follow. */
    private static String entryList(Req q, List<String> rows) {
        int page = q.p("page").isEmpty() ? 1 : Integer.parseInt(q.p("page")), from = (page - 1) * 20;
        StringBuilder b = new StringBuilder("<ul class=\"entryList01\">");
        for (String r : rows.subList(Math.min(from, rows.size()), Math.min(from + 20, rows.size()))) b.append(r);
        b.append("</ul>\n");
        if (rows.size() > from + 20) b.append("<div class=\"pageList02\"><ul><li><a href=\"").append(q.path.substring(1)).append("?page=").append(page + 1).append("\">次を表示</a></li></ul></div>");
        return b.toString();
    }

    /** Targets ("on" names) the member commented on, newest comment first, each once, of the given kinds. */
    private List<String> commented(String me, String kinds) {
        List<String> out = new ArrayList<>();
        for (Rec c : Store.newest(st.where("comment", "author", me))) {
            String on = c.s("on");
            if (on.matches("(" + kinds + "):.*") && !out.contains(on)) out.add(on);
        }
        return out;
    }

    /** A recent-list row for a commented target: diary, voice or community topic. */
    private String commentedRow(String on) {
        String kind = on.substring(0, on.indexOf(':')), id = on.substring(on.indexOf(':') + 1);
        List<Rec> cs = st.comments(on);
        long last = cs.isEmpty() ? 0 : cs.get(cs.size() - 1).n("time");
        if (kind.equals("diary")) {
            Rec d = st.find("diary", "id", id);
            return d == null ? "" : entry(last, diaryUrl(d), d.s("title") + " (" + cs.size() + ")", st.name(d.s("owner")));
        }
        if (kind.equals("voice")) {
            Rec v = st.find("voice", "owner", id.substring(0, id.indexOf('-')), "id", id.substring(id.indexOf('-') + 1));
            return v == null ? "" : entry(last, "view_voice.pl?post_time=" + v.s("id") + "&owner_id=" + v.s("owner"), v.s("body") + " (" + cs.size() + ")", st.name(v.s("owner")));
        }
        Rec t = st.find("topic", "id", id);
        return t == null ? "" : entry(last, topicUrl(t), t.s("title") + " (" + cs.size() + ")", st.find("community", "id", t.s("comm")).s("name"));
    }

    private Resp newComment(Req q, String kinds, String title) {
        List<String> rows = new ArrayList<>();
        for (String on : commented(q.member, kinds)) rows.add(commentedRow(on));
        return doc(q, title, "", entryList(q, rows));
    }

    private Resp newAllComment(Req q) {
        StringBuilder b = new StringBuilder();
        String[][] sections = {{"Voice", "voice"}, {"Diary", "diary"}, {"Photo", "photo"}, {"Schedule", "schedule"}, {"Community", "bbs|event|enquete"}};
        for (String[] sec : sections) {
            b.append("<div class=\"newComment").append(sec[0]).append("\"><dl>");
            for (String on : commented(q.member, sec[1])) b.append(commentedRow(on).replace("<li><dl>", "").replace("</dl></li>", ""));
            b.append("</dl></div>\n");
        }
        return doc(q, "新着コメント", "", b.toString());
    }

    /** Comments others wrote on the member's diaries. */
    private Resp listComment(Req q) {
        StringBuilder b = new StringBuilder("<div class=\"listCommentArea\"><ul>");
        List<Rec> cs = new ArrayList<>();
        for (Rec d : st.where("diary", "owner", q.member)) for (Rec c : st.comments("diary:" + d.s("id"))) if (!c.s("author").equals(q.member)) cs.add(c);
        for (Rec c : Store.newest(cs)) {
            Rec d = st.find("diary", "id", c.s("on").substring(6));
            b.append(entry(c.n("time"), diaryUrl(d) + "#comment_" + c.s("id"), c.s("body"), st.name(c.s("author"))));
        }
        return doc(q, "コメント一覧", "", b.append("</ul><!--/[ListCommentArea]--></div>").toString());
    }

    /** The member's footprints: the profiles the member visited. */
    private Resp selfVisitor(Req q) {
        List<String> rows = new ArrayList<>();
        for (Rec v : Store.newest(st.where("visitor", "member", q.member))) {
            rows.add("<li><dl><dt>" + shortDate(v.n("time")) + "</dt><dd>" + link(v.s("to")) + "</dd></dl></li>");
        }
        return doc(q, "あしあと", "", entryList(q, rows));
    }

    private Resp newBbs(Req q) {
        StringBuilder b = new StringBuilder("<div id=\"communityFeed\"><ul class=\"entryList01\">");
        for (Rec t : Store.newest(communityTopics(q.member))) {
            Rec c = st.find("community", "id", t.s("comm"));
            int count = st.comments(t.s("kind") + ":" + t.s("id")).size();
            b.append("<li class=\"feedUnit\"><img src=\"").append(communityIcon(c)).append("\" alt=\"\" /><p class=\"name\">").append(h(c.s("name")))
                    .append("</p><p class=\"title\"><a href=\"").append(topicUrl(t).replace("&comm_id", "&comment_count=" + count + "&comm_id")).append("\">").append(h(t.s("title"))).append(" (")
                    .append(count).append(")</a></p><ul class=\"info\"><li class=\"date\">")
                    .append(shortDate(t.n("time"))).append("</li></ul></li>");
        }
        return doc(q, "コミュニティ最新書き込み", "", b.append("</ul><!--/communityFeed--></div>").toString());
    }

    /** What friends did lately: their new diaries and voices. */
    private Resp activityFeed(Req q) {
        List<Rec> all = new ArrayList<>();
        for (String f : st.friends(q.member)) {
            for (Rec r : st.where("diary", "owner", f)) if (st.visible(q.member, f, r.s("visibility"))) all.add(r);
            for (Rec r : st.where("voice", "owner", f)) if (st.visible(q.member, f, r.s("visibility"))) all.add(r);
        }
        StringBuilder b = new StringBuilder("<ul class=\"newFeedList\">");
        for (Rec r : Store.newest(all)) {
            String o = r.s("owner"), url = r.type.equals("diary") ? diaryUrl(r) : "view_voice.pl?post_time=" + r.s("id") + "&owner_id=" + o;
            b.append("<li><img src=\"").append(Api.icon(o)).append("\" alt=\"\" /><p class=\"name\">").append(h(st.name(o)))
                    .append("</p><div class=\"feedContentsBody\"><p><a href=\"").append(url).append("\">")
                    .append(h(r.type.equals("diary") ? "日記「" + r.s("title") + "」を書きました" : r.s("body"))).append("</a></p><span class=\"date\">")
                    .append(shortDate(r.n("time"))).append("</span></div></li>");
        }
        return doc(q, "友人のアクティビティ", "", b.append("</ul>").toString());
    }

    /** Bookmarked members (mode=all, or except_mymixi for non-friends only). */
    private Resp myList(Req q) {
        boolean others = q.p("mode").equals("except_mymixi");
        StringBuilder b = new StringBuilder("<form action=\"view_mylist.pl\" id=\"changeMyListViewForm\"><select name=\"mode\"><option value=\"all\"")
                .append(others ? "" : " selected=\"selected\"").append(">全て</option><option value=\"except_mymixi\"").append(others ? " selected=\"selected\"" : "")
                .append(">友人以外</option></select></form>\n<div id=\"bodyMainArea\"><div class=\"showMyList\"><table>");
        for (Rec m : st.where("bookmark", "member", q.member, "kind", "member")) {
            String id = m.s("target");
            if (others && st.friends(q.member).contains(id)) continue;
            b.append("<tr><td><img src=\"").append(Api.icon(id).replace("s.jpg", ".jpg")).append("\" alt=\"\" /></td><td class=\"name\"><a href=\"")
                    .append(Api.profile(id)).append("\" class=\"name\">").append(h(st.name(id))).append("</a><span>").append(h(st.member(id).s("intro")))
                    .append("</span></td></tr>");
        }
        return doc(q, "お気に入り", "", b.append("</table></div><!--/bodyMainArea--></div>").toString());
    }

    private Resp bookmarkCommunity(Req q) {
        StringBuilder b = new StringBuilder("<!--[BodyMainArea]--><ul>");
        for (Rec m : st.where("bookmark", "member", q.member, "kind", "community")) {
            Rec c = st.find("community", "id", m.s("target"));
            b.append("<li><a href=\"view_community.pl?id=").append(c.s("id")).append("\" class=\"name\">").append(h(c.s("name"))).append("<span>")
                    .append(shortDate(m.n("time"))).append("</span></a><p class=\"description\">").append(h(c.s("desc"))).append("</p><img src=\"")
                    .append(communityIcon(c)).append("\" alt=\"\" /></li>");
        }
        return doc(q, "お気に入りコミュニティ", "", b.append("</ul><!--/[BodyMainArea]-->").toString());
    }

    /** Deletes a diary or community comment (site form links), by its author or the owner of what it is on. */
    private Resp deleteComment(Req q) {
        Rec c = st.find("comment", "id", q.p("comment_id"));
        String on = c == null ? "" : c.s("on");
        String owner = on.startsWith("diary:") ? st.ownerOf(on) : "";
        if (on.matches("(bbs|event|enquete):.*")) {
            Rec t = st.find("topic", "id", on.substring(on.indexOf(':') + 1));
            owner = t == null ? "" : st.find("community", "id", t.s("comm")).s("admin");
        }
        if (c == null || !(c.s("author").equals(q.member) || owner.equals(q.member))) {
            return doc(q, "削除", "", "<p class=\"messageAlert\">削除できません</p>").status(400);
        }
        st.remove(c);
        return doc(q, "削除", "", "<p class=\"messageArea\">コメントを削除しました</p>");
    }

    // ---- communities: BBS topics, events, enquetes

    private Rec topic(Req q, String kind) {
        Rec t = st.find("topic", "id", q.p("id"), "kind", kind);
        return t != null && t.s("comm").equals(q.p("comm_id")) ? t : null;
    }

    private boolean canDelete(Rec c, Rec t, String me) {
        return c.s("author").equals(me) || st.find("community", "id", t.s("comm")).s("admin").equals(me);
    }

    private String commentForm(Req q, Rec t) {
        String kind = t.s("kind"), action = "add_community_comment.pl?comm_id=" + t.s("comm") + "&id=" + t.s("id") + "&type=" + kind;
        return "<form name=\"bbs_comment_form\" action=\"" + action + "\" method=\"post\" enctype=\"multipart/form-data\">"
                + "<input type=\"hidden\" name=\"comm_id\" value=\"" + t.s("comm") + "\" /><input type=\"hidden\" name=\"id\" value=\"" + t.s("id") + "\" />"
                + "<input type=\"hidden\" name=\"type\" value=\"" + kind + "\" /><input type=\"hidden\" name=\"post_key\" value=\"" + SiteServer.postKey(q.session) + "\" />"
                + "<textarea name=\"comment\"></textarea><input type=\"file\" name=\"photo1\" /><input type=\"submit\" value=\"コメントする\" /></form>\n";
    }

    private String likeMembers(String on, String userClass) {
        StringBuilder b = new StringBuilder("<ul class=\"JS_likeMember\">");
        for (Rec l : st.likes(on)) {
            String m = l.s("member");
            b.append("<li><a href=\"").append(Api.profile(m)).append("\" aria-label=\"").append(h(st.name(m))).append("\"><span class=\"")
                    .append(userClass).append("\"").append(style(Api.icon(m))).append("></span><img src=\"").append(Api.icon(m))
                    .append("\" alt=\"").append(h(st.name(m))).append("\" />").append(h(st.name(m))).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    private static String likeData(Rec t, Rec c) {
        return " data-community-id=\"" + t.s("comm") + "\" data-bbs-id=\"" + t.s("id") + "\" data-comment-id=\"" + c.s("id")
                + "\" data-comment-member-id=\"" + c.s("author") + "\" data-comment-post-time=\"" + c.s("time") + "\"";
    }

    private Resp bbs(Req q) {
        Rec t = topic(q, "bbs");
        if (t == null) return doc(q, "トピック", "", "<p class=\"messageAlert\">トピックがありません</p>");
        String me = q.member, author = t.s("author");
        StringBuilder b = new StringBuilder("<div class=\"COMMUNITY_bodyArea\">\n<div class=\"COMMUNITY_cardBlock\"><div class=\"COMMUNITY_cardBlockHeader\">")
                .append("<h2 class=\"COMMUNITY_cardBlockHeader__bbsTitleTopic\">").append(h(t.s("title"))).append("</h2></div>")
                .append(userInfo(author, t.n("time"), ""));
        if (author.equals(me)) b.append("<ul class=\"COMMUNITY_dropdown\"><li class=\"COMMUNITY_dropdown__delete\"><a href=\"#\">削除</a></li></ul>");
        b.append("<div class=\"COMMUNITY_cardBlockBody\"><div class=\"COMMUNITY_cardBlockBody__item\">").append(h(t.s("body"))).append("</div></div></div>\n");
        int no = 0;
        for (Rec c : st.comments("bbs:" + t.s("id"))) {
            no++;
            String a = c.s("author"), on = "comment:" + c.s("id");
            String number = "<a class=\"COMMUNITY_cardBlockUserInfo__userNumber\" href=\"view_bbs.pl?id=" + t.s("id") + "&comm_id=" + t.s("comm") + "#" + no + "\">[" + no + "]</a>";
            String dropdown = "<ul class=\"COMMUNITY_dropdown\">" + (canDelete(c, t, me) ? "<li class=\"COMMUNITY_dropdown__delete\"><a href=\"delete_bbs_comment.pl?comm_id="
                    + t.s("comm") + "&id=" + t.s("id") + "&comment_id=" + c.s("id") + "\">削除</a></li>" : "")
                    + "<li class=\"COMMUNITY_dropdown__itemMute\"><a href=\"javascript:void(0);\" data-comment-sender-id=\"" + a + "\">ミュート</a></li></ul>";
            if (st.find("mute", "member", me, "target", a) != null) {
                b.append("<div class=\"COMMUNITY_cardBlock__bbsCommentBox COMMUNITY_cardBlock__bbsCommentBox--Mute\" data-comment-id=\"").append(c.s("id"))
                        .append("\">").append(number).append(dropdown).append("</div>\n");
                continue;
            }
            boolean liked = st.liked(on, me);
            b.append("<div class=\"COMMUNITY_cardBlock__bbsCommentBox JS_commentDeleteTarget_").append(c.s("id")).append("\">").append(number)
                    .append(userInfo(a, c.n("time"), "")).append(dropdown)
                    .append("<div class=\"COMMUNITY_cardBlockBody\"><div class=\"COMMUNITY_cardBlockBody__item\">").append(h(c.s("body"))).append("</div>")
                    .append("<a class=\"COMMUNITY_cardBlockBody__reactionLike ").append(liked ? "COMMUNITY_cardBlockBody__reactionLike--action" : "JS_dummyLikeClass")
                    .append("\" href=\"javascript:void(0);\"").append(likeData(t, c)).append(">イイネ！</a>")
                    .append("<a class=\"COMMUNITY_cardBlockBody__likeUserCountLink\" href=\"#\"><span class=\"JS_feedbackCount\">").append(st.likes(on).size())
                    .append("</span></a>").append(likeMembers(on, "COMMUNITY_cardBlockBody__likeUser")).append("</div></div>\n");
        }
        b.append(commentForm(q, t)).append("</div>");
        return doc(q, t.s("title"), "", b.toString());
    }

    private String userInfo(String member, long time, String extra) {
        return "<div class=\"COMMUNITY_cardBlockUserInfo\"><span class=\"COMMUNITY_cardBlockUserInfo__thumbnail\"" + style(Api.icon(member)) + "></span>"
                + "<a class=\"COMMUNITY_cardBlockUserInfo__userName\" href=\"" + Api.profile(member) + "\">" + h(st.name(member)) + "</a>"
                + "<span class=\"COMMUNITY_cardBlockUserInfo__date\">" + date(time) + "</span>" + extra + "</div>";
    }

    private Resp event(Req q) {
        Rec t = topic(q, "event");
        if (t == null) return doc(q, "イベント", "", "<p class=\"messageAlert\">イベントがありません</p>");
        String me = q.member, on = "interest:" + t.s("id");
        boolean interested = st.liked(on, me);
        StringBuilder b = new StringBuilder("<div class=\"COMMUNITY_EVENT_eventTitleBlock\"><h2 class=\"COMMUNITY_EVENT_eventTitleBlock__eventTitle\">")
                .append(h(t.s("title"))).append("</h2></div>\n<div class=\"COMMUNITY_EVENT_organizerBlock\"><a class=\"COMMUNITY_EVENT_organizerBlock__user\" href=\"")
                .append(Api.profile(t.s("author"))).append("\"").append(style(Api.icon(t.s("author")))).append(">").append(h(st.name(t.s("author"))))
                .append("</a></div>\n<div class=\"COMMUNITY_EVENT_eventBlock\"><div class=\"COMMUNITY_EVENT_eventBlock__headAreaInfo\">").append(date(t.n("time")))
                .append("</div><ul class=\"COMMUNITY_EVENT_eventInfo\"><li class=\"COMMUNITY_EVENT_eventInfo__item--date\">開催日時 ").append(h(t.s("date")))
                .append("</li><li class=\"COMMUNITY_EVENT_eventInfo__item--area\">開催場所 ").append(h(t.s("area")))
                .append("</li><li class=\"COMMUNITY_EVENT_eventInfo__item--limit\">募集期限 ").append(h(t.s("limit")))
                .append("</li></ul><dl class=\"COMMUNITY_EVENT_eventInfo--withCount\"><dt>参加者</dt><dd>").append(st.where("join", "event", t.s("id")).size())
                .append("人</dd></dl><div class=\"JS_interestedMembersContainer\"><dl class=\"COMMUNITY_EVENT_eventInfo--withCount\"><dt>気になる</dt><dd>")
                .append(st.likes(on).size()).append("人</dd></dl></div></div>\n<div class=\"COMMUNITY_EVENT_buttonBlock\"><a class=\"COMMUNITY_EVENT_buttonBlock__button--")
                .append(interested ? "interested" : "interest").append("\" href=\"javascript:void(0);\" data-community-id=\"").append(t.s("comm"))
                .append("\" data-bbs-id=\"").append(t.s("id")).append("\">気になる</a></div>\n<div class=\"COMMUNITY_EVENT_eventDetail\"><div class=\"COMMUNITY_EVENT_eventDetail__text\">")
                .append(h(t.s("body"))).append("</div></div>\n<ul class=\"COMMUNITY_EVENT_eventList\">");
        int no = 0;
        for (Rec c : st.comments("event:" + t.s("id"))) {
            no++;
            String a = c.s("author"), con = "comment:" + c.s("id");
            b.append("<li class=\"COMMUNITY_EVENT_eventList__item JS_commentDeleteTarget_").append(c.s("id")).append("\"><a class=\"COMMUNITY_EVENT_eventList__nameLink\" href=\"view_event.pl?id=")
                    .append(t.s("id")).append("&comm_id=").append(t.s("comm")).append("#").append(no).append("\">").append(no)
                    .append("</a><a class=\"COMMUNITY_EVENT_eventList__nameLink\" href=\"").append(Api.profile(a)).append("\">").append(h(st.name(a)))
                    .append("</a><span class=\"COMMUNITY_EVENT_eventList__user\"").append(style(Api.icon(a))).append("></span><span class=\"COMMUNITY_EVENT_eventList__date\">")
                    .append(date(c.n("time"))).append("</span><div class=\"COMMUNITY_EVENT_eventList__textArea\">").append(h(c.s("body"))).append("</div>")
                    .append("<a class=\"COMMUNITY_EVENT_eventList__reactionLike ").append(st.liked(con, me) ? "likedIcon" : "likeIcon")
                    .append("\" href=\"javascript:void(0);\"").append(likeData(t, c)).append(">イイネ！</a><div class=\"COMMUNITY_EVENT_memberListBlock__count\"><span class=\"num\">")
                    .append(st.likes(con).size()).append("</span></div>").append(likeMembers(con, "COMMUNITY_EVENT_memberListBlock__user"));
            if (canDelete(c, t, me)) {
                b.append("<a class=\"JS_deleteCommentPopupButton\" href=\"delete_bbs_comment.pl?comm_id=").append(t.s("comm")).append("&id=").append(t.s("id"))
                        .append("&comment_id=").append(c.s("id")).append("\">削除</a>");
            }
            b.append("</li>");
        }
        b.append("</ul>\n").append(commentForm(q, t));
        return doc(q, t.s("title"), "", b.toString());
    }

    private Resp enquete(Req q) {
        Rec t = topic(q, "enquete");
        if (t == null) return doc(q, "アンケート", "", "<p class=\"messageAlert\">アンケートがありません</p>");
        String me = q.member;
        StringBuilder tally = new StringBuilder();
        for (String choice : t.s("choices").split(",")) {
            tally.append(h(choice)).append(": ").append(st.where("answer", "enquete", t.s("id"), "choice", choice).size()).append(" ");
        }
        boolean answered = st.find("answer", "enquete", t.s("id"), "member", me) != null;
        StringBuilder b = new StringBuilder("<dl class=\"bbsTitleBox\"><dt class=\"bbsTitle\"><span class=\"title\">").append(h(t.s("title")))
                .append("</span></dt></dl>\n<div id=\"editList01\"><ul class=\"editContents\"><li><dl><dt>企画者</dt><dd>").append(link(t.s("author")))
                .append("</dd></dl></li><li><dl><dt>質問</dt><dd>").append(h(t.s("body"))).append("</dd></dl></li><li><dl><dt>選択項目</dt><dd>")
                .append(h(t.s("choices").replace(",", " / "))).append("</dd></dl></li><li><dl><dt>集計</dt><dd>").append(tally).append("</dd></dl></li></ul>");
        if (!answered) {
            b.append("<form action=\"reply_enquete.pl?comm_id=").append(t.s("comm")).append("&id=").append(t.s("id")).append("\" method=\"post\">");
            for (String choice : t.s("choices").split(",")) b.append("<label><input type=\"radio\" name=\"choice\" value=\"").append(h(choice)).append("\" />").append(h(choice)).append("</label>");
            b.append("<input type=\"submit\" value=\"回答する\" /></form>");
        }
        b.append("</div>\n");
        boolean admin = st.find("community", "id", t.s("comm")).s("admin").equals(me);
        if (admin) b.append("<div class=\"formButtons01 deleteComemnt\"></div>");
        b.append("<form action=\"delete_bbs_comment.pl?comm_id=").append(t.s("comm")).append("&id=").append(t.s("id")).append("\" method=\"post\"></form>\n<dl class=\"commentList01\">");
        int no = 0;
        for (Rec c : st.comments("enquete:" + t.s("id"))) {
            no++;
            String a = c.s("author"), con = "comment:" + c.s("id");
            b.append("<dt><span class=\"senderId\"><a href=\"view_enquete.pl?id=").append(t.s("id")).append("&comm_id=").append(t.s("comm")).append("#").append(no)
                    .append("\">").append(no).append("</a></span><div class=\"COMMUNITY_isAnchorEnqueteComment\" id=\"comment_").append(c.s("id"))
                    .append("\"></div><span class=\"date\">").append(date(c.n("time"))).append("</span></dt><dd><dl class=\"commentContent01\"><dt><a href=\"")
                    .append(Api.profile(a)).append("\"><img src=\"").append(Api.icon(a)).append("\" alt=\"\" /></a><a href=\"").append(Api.profile(a)).append("\">")
                    .append(h(st.name(a))).append("</a></dt><dd>").append(h(c.s("body"))).append("</dd><div class=\"feedback\"><a class=\"")
                    .append(st.liked(con, me) ? "likedIcon" : "likeIcon").append("\" href=\"javascript:void(0);\"").append(likeData(t, c))
                    .append(">イイネ！</a></div><div class=\"property\"><span class=\"num\">").append(st.likes(con).size()).append("</span></div>")
                    .append(likeMembers(con, "likeUser")).append("</dl></dd>");
        }
        b.append("</dl>\n").append(commentForm(q, t));
        return doc(q, t.s("title"), "", b.toString());
    }

    /** The community comment form's post: a comment on a BBS topic, event or enquete. */
    private Resp addCommunityComment(Req q) {
        Rec t = st.find("topic", "id", q.p("id"), "comm", q.p("comm_id"));
        if (t == null || q.p("comment").trim().isEmpty() || !q.p("post_key").equals(SiteServer.postKey(q.session))) {
            return doc(q, "コメント", "", "<p class=\"messageAlert\">書き込みできませんでした</p>").status(400);
        }
        long time = Store.now();
        while (st.find("comment", "on", t.s("kind") + ":" + t.s("id"), "time", Long.toString(time)) != null) time++;
        Rec c = st.add("comment", "id", st.newId(), "on", t.s("kind") + ":" + t.s("id"), "author", q.member, "body", q.p("comment"), "time", time);
        for (String f : q.files.keySet()) {
            if (q.files.get(f).length > 0) c.set("photo", st.add("photo", "id", st.newId(), "owner", q.member, "album", "comment", "time", time).s("id"));
        }
        return doc(q, "コメント", "", "<p class=\"messageArea\">コメントを書き込みました</p><p><a href=\"" + topicUrl(t) + "\">戻る</a></p>");
    }

    private Resp replyEnquete(Req q) {
        Rec t = st.find("topic", "id", q.p("id"), "kind", "enquete");
        if (t == null || q.p("choice").isEmpty()) return doc(q, "アンケート", "", "<p class=\"messageAlert\">回答できませんでした</p>").status(400);
        st.remove(st.find("answer", "enquete", t.s("id"), "member", q.member));
        st.add("answer", "enquete", t.s("id"), "member", q.member, "choice", q.p("choice"));
        return doc(q, "アンケート", "", "<p class=\"messageArea\">回答しました</p>");
    }

    private Resp community(Req q) {
        Rec c = st.find("community", "id", q.p("id"));
        if (c == null) return doc(q, "コミュニティ", "", "<p class=\"messageAlert\">コミュニティがありません</p>");
        boolean member = ("," + c.s("members") + ",").contains("," + q.member + ",");
        StringBuilder b = new StringBuilder("<div class=\"COMMUNITY_headerBackgroundTitleArea\"><div class=\"COMMUNITY_headerBackgroundTitleArea__image\"")
                .append(style(communityIcon(c))).append("><h1>").append(h(c.s("name"))).append("</h1></div>")
                .append(member ? "" : "<a class=\"COMMUNITY_buttonJoin\" href=\"#\"><span class=\"COMMUNITY_buttonJoin__text\">コミュニティに参加</span></a>")
                .append("</div>\n<div class=\"COMMUNITY_bodyArea\"><div class=\"COMMUNITY_bodyArea__sideArea\"><p>メンバー数 ").append(c.s("members").split(",").length)
                .append("人</p></div><div class=\"COMMUNITY_bodyArea__contentsArea\"><p class=\"JS_detailsFull\">").append(h(c.s("desc")))
                .append("</p></div><div class=\"COMMUNITY_bodyContentBox\"><h3>トピック</h3><ul>");
        for (Rec t : Store.newest(st.where("topic", "comm", c.s("id")))) {
            b.append("<li><a href=\"").append(topicUrl(t)).append("\">").append(h(t.s("title"))).append("</a> (").append(st.comments(t.s("kind") + ":" + t.s("id")).size())
                    .append(")</li>");
        }
        b.append("</ul></div></div>");
        return doc(q, c.s("name"), "", b.toString());
    }

    private Resp listCommunity(Req q) {
        String who = q.p("id").isEmpty() ? q.member : q.p("id");
        StringBuilder b = new StringBuilder("<div id=\"bodyMainArea\"><div class=\"messageArea\"><div class=\"listCommunity01\"><ul>");
        for (Rec c : myCommunities(who)) {
            b.append("<li><a class=\"iconTitle\" href=\"view_community.pl?id=").append(c.s("id")).append("\"").append(style(communityIcon(c)))
                    .append("></a><div><span>").append(h(c.s("name"))).append("</span></div></li>");
        }
        return doc(q, "コミュニティ一覧", "", b.append("</ul></div></div></div>").toString());
    }

    // ---- voices: recent_voice.pl (me and friends), list_voice.pl?id= (one member), view_voice.pl (one voice)

    private Resp voices(Req q) {
        String me = q.member;
        List<Rec> list = new ArrayList<>();
        boolean view = q.path.equals("/view_voice.pl");
        if (view) {
            Rec v = st.find("voice", "owner", q.p("owner_id"), "id", q.p("post_time"));
            if (v != null) list.add(v);
        } else {
            List<String> who = new ArrayList<>();
            if (q.path.equals("/list_voice.pl")) who.add(q.p("id").isEmpty() ? me : q.p("id"));
            else { who.addAll(st.friends(me)); who.add(me); }
            for (Rec v : st.list("voice")) if (who.contains(v.s("owner"))) list.add(v);
        }
        StringBuilder b = new StringBuilder(view ? "<!--[BodyMainArea]--><div class=\"permalink\"><div class=\"viewVoice\">" : "")
                .append("<ul class=\"listArea\">"), res = new StringBuilder();
        for (Rec v : Store.newest(list)) if (st.visible(me, v.s("owner"), v.s("visibility"))) b.append(voice(v, me, view, res));
        b.append("</ul><!--/listArea-->");
        if (view) b.append("</div></div>").append(res).append("<!--/[VoiceComment]--><!--/[BodyMainArea]-->");
        return doc(q, "つぶやき", "", b.toString());
    }

    /** One voice's li; its comment area goes inside it on a list, and into res (after the voice's block) on view_voice.pl. */
    private String voice(Rec v, String me, boolean view, StringBuilder res) {
        String o = v.s("owner"), on = "voice:" + o + "-" + v.s("id"), keys = " data-owner-id=\"" + o + "\" data-post-time=\"" + v.s("id") + "\"";
        Rec photo = v.s("photo").isEmpty() ? null : st.find("photo", "id", v.s("photo"));
        StringBuilder b = new StringBuilder("<li class=\"archive\"").append(keys).append("><input type=\"hidden\" class=\"memberId\" value=\"").append(o)
                .append("\" /><input type=\"hidden\" class=\"postTime\" value=\"").append(v.s("id")).append("\" /><div class=\"thumbArea\"><div class=\"thumb\"><a href=\"")
                .append(Api.profile(o)).append("\"><img src=\"").append(Api.icon(o)).append("\" alt=\"\" /></a></div><p><a href=\"").append(Api.profile(o))
                .append("\">").append(h(st.name(o))).append("</a></p></div><div class=\"voiceArea\"><div class=\"voiced\"><p>").append(h(v.s("body")))
                .append("<span><a href=\"view_voice.pl?post_time=").append(v.s("id")).append("&owner_id=").append(o).append("\">").append(shortDate(v.n("time")))
                .append("</a></span></p>");
        if (photo != null) b.append("<span class=\"voicePhoto\"><a href=\"").append(Api.photoUrl(photo, "l")).append("\"><img src=\"").append(Api.photoUrl(photo, "s")).append("\" alt=\"\" /></a></span>");
        b.append("<ul class=\"listAction\">");
        if (!st.liked(on, me)) b.append("<li><a class=\"likeIcon\" href=\"javascript:void(0);\"").append(keys).append(">イイネ！</a></li>");
        b.append("<li><a class=\"commentIcon\" href=\"javascript:void(0);\"").append(keys).append(">コメント</a></li>");
        if (o.equals(me)) b.append("<li><a class=\"deleteIcon\" href=\"delete_voice.pl?post_time=").append(v.s("id")).append("\">削除</a></li>");
        b.append("</ul><div class=\"iineArea01 voiceIine01\"><dl class=\"listIine\"><dt>イイネ！<span class=\"feedbackTotalCount\">").append(st.likes(on).size()).append("</span></dt>");
        for (Rec l : st.likes(on)) {
            b.append("<dd><a class=\"feedbackNickname\" href=\"").append(Api.profile(l.s("member"))).append("\">").append(h(st.name(l.s("member"))))
                    .append("</a><input type=\"hidden\" class=\"feedbackMemberId\" value=\"").append(l.s("member")).append("\" />");
            if (l.s("member").equals(me)) b.append("<a class=\"deleteButton\" href=\"javascript:void(0);\">削除</a>");
            b.append("</dd>");
        }
        List<Rec> comments = st.comments(on);
        StringBuilder li = b.append("</dl></div></div></div>");
        if (view) b = res;
        b.append("<div class=\"resArea\"><input type=\"hidden\" class=\"totalCommentCount\" value=\"").append(comments.size())
                .append("\" /><input type=\"hidden\" name=\"post_time\" value=\"").append(v.s("id")).append("\" />")
                .append(view ? "<h3>コメント(<span class=\"commentCount\">" + comments.size() + "</span>)</h3><ul class=\"commentList\">" : "<dl class=\"comment\">");
        for (Rec c : comments) {
            String a = c.s("author"), con = "comment:" + c.s("time");
            Rec cp = c.s("photo").isEmpty() ? null : st.find("photo", "id", c.s("photo"));
            b.append(view ? "<li class=\"commentRow\"" : "<dd class=\"commentRow\"").append(keys).append("><span class=\"thumb\"><img src=\"").append(Api.icon(a))
                    .append("\" alt=\"\" /></span><a href=\"").append(Api.profile(a)).append("\" class=\"commentNickname\">").append(h(st.name(a)))
                    .append("</a><input type=\"hidden\" name=\"comment_nickname\" value=\"").append(h(st.name(a)))
                    .append("\" class=\"commentNickname\" /><input type=\"hidden\" name=\"comment_member_id\" value=\"").append(a)
                    .append("\" class=\"commentMemberId\" /><input type=\"hidden\" name=\"comment_post_time\" value=\"")
                    .append(stamp(c.n("time"))).append("\" class=\"commentPostTime\" />")
                    .append(view ? "<dl><dd>" + h(c.s("body")) + "</dd></dl><p class=\"commentBody\">" : "<p class=\"commentBody\">" + h(c.s("body")))
                    .append("<span class=\"commentPostTimeAgo\">").append(shortDate(c.n("time"))).append("</span>");
            if (cp != null) b.append("<span class=\"photo\"><a href=\"").append(Api.photoUrl(cp, "l")).append("\"><img src=\"").append(Api.photoUrl(cp, "s")).append("\" alt=\"\" /></a></span>");
            b.append("</p><ul class=\"listAction\">");
            if (!st.liked(con, me)) b.append("<li class=\"JS_commentFeedbackButton\"><a class=\"likeIcon\" href=\"javascript:void(0);\">イイネ！</a></li>");
            b.append("<li><a class=\"commentIcon\" href=\"javascript:void(0);\">返信</a></li>");
            if (a.equals(me) || v.s("owner").equals(me)) b.append("<li><a class=\"JS_deleteCommentButton deleteIcon\" href=\"javascript:void(0);\">削除</a></li>");
            b.append("</ul><span class=\"JS_commentFeedbackCount\">").append(st.likes(con).size()).append("</span><dl class=\"listIine\" data-comment-post-time=\"")
                    .append(c.s("time")).append("\">");
            for (Rec l : st.likes(con)) {
                b.append("<dd class=\"JS_commentFeedbackMemberLink\" data-feedback-member-id=\"").append(l.s("member")).append("\"><a href=\"")
                        .append(Api.profile(l.s("member"))).append("\">").append(h(st.name(l.s("member")))).append("</a>");
                if (l.s("member").equals(me)) b.append("<a class=\"deleteIcon deleteButton\" href=\"javascript:void(0);\">").append(view ? "削除" : "").append("</a>");
                b.append("</dd>");
            }
            b.append("</dl>").append(view ? "</li>" : "</dd>");
        }
        b.append(view ? "</ul>" : "</dl>").append("</div>");
        return li.append("</li>").toString();
    }

    // ---- members

    private Resp profile(Req q) {
        String id = q.p("id").isEmpty() ? q.member : q.p("id");
        Rec m = st.member(id);
        if (m == null) return doc(q, "プロフィール", "", "<p class=\"messageAlert\">ユーザーが見つかりません</p>").status(404);
        if (!id.equals(q.member)) st.add("visitor", "member", q.member, "to", id, "time", Store.now());
        StringBuilder b = new StringBuilder("<div class=\"profileArea\"><img src=\"").append(Api.icon(id)).append("\" alt=\"\" /><h2>").append(h(m.s("name")))
                .append("</h2><p class=\"intro\">").append(h(m.s("intro"))).append("</p><ul><li><a href=\"list_diary.pl?id=").append(id).append("\">日記</a></li>")
                .append("<li><a href=\"list_voice.pl?id=").append(id).append("\">つぶやき</a></li><li><a href=\"list_community.pl?id=").append(id)
                .append("\">コミュニティ</a></li></ul></div>");
        return doc(q, m.s("name"), "", b.toString());
    }

    private Resp visitors(Req q) {
        List<Rec> list = Store.newest(st.where("visitor", "to", q.member));
        StringBuilder b = new StringBuilder("<div class=\"accessCounter\"><span>").append(list.size()).append("</span></div><div class=\"visitorList\">");
        for (Rec v : list) {
            String m = v.s("member");
            b.append("<dl class=\"unit\"><dt>").append(shortDate(v.n("time")).substring(0, 6)).append("</dt><dd><ul class=\"listLog\"><li><p class=\"thumbnail\"><img src=\"")
                    .append(Api.icon(m)).append("\" alt=\"\" /></p><p class=\"nickname\">").append(link(m)).append("</p><p class=\"time\">")
                    .append(shortDate(v.n("time")).substring(7)).append("</p><p class=\"relation\">").append(st.friends(q.member).contains(m) ? "友人" : "")
                    .append("</p></li></ul></dd></dl>");
            v.set("read", "1");
        }
        return doc(q, "訪問者", "", b.append("</div>").toString());
    }

    /** The friends who may see a diary, as JSON (the diary page's viewer list). */
    private Resp diaryViewers(Req q) {
        Rec d = st.find("diary", "id", q.p("diary_id"));
        List<Object> out = new ArrayList<>();
        if (d != null) for (String f : st.friends(d.s("owner"))) {
            if (st.visible(f, d.s("owner"), d.s("visibility"))) out.add(Json.obj("id", f, "nickname", st.name(f)));
        }
        return Resp.of("application/json; charset=EUC-JP", Json.write(out).getBytes(SiteServer.EUC));
    }

    // ---- photos

    private Resp albums(Req q) {
        String owner = q.p("id").isEmpty() ? q.member : q.p("id");
        StringBuilder b = new StringBuilder("<div class=\"bodyMainAreaMainSection01 albumList01\"><div class=\"contents\"><ul>");
        for (Rec a : Store.newest(st.where("album", "owner", owner))) {
            if (!st.visible(q.member, owner, a.s("visibility"))) continue;
            b.append("<li><p class=\"photoName\"><a href=\"https://photo.mixi.jp/view_album.pl?album_id=").append(a.s("id"))
                    .append("&owner_id=").append(owner).append("\">").append(h(a.s("title"))).append("</a></p><p>").append(st.where("photo", "album", a.s("id")).size())
                    .append("枚</p></li>");
        }
        b.append("</ul></div><!--/bodyMainAreaMainSection01--></div>\n<div class=\"bodyMainAreaMainSection01 simpleUploadPhotoList01\"><p><a href=\"add_photo.pl\">かんたん公開</a></p><!--/bodyMainAreaMainSection01--></div>\n");
        if (q.path.equals("/new_album.pl")) {
            b.append("<div class=\"newFriendPhoto\"><ul>");
            for (String f : st.friends(q.member)) for (Rec a : st.where("album", "owner", f)) {
                if (st.visible(q.member, f, a.s("visibility"))) b.append("<li><a href=\"https://photo.mixi.jp/view_album.pl?album_id=").append(a.s("id"))
                        .append("&owner_id=").append(f).append("\">").append(h(a.s("title"))).append("</a> (").append(h(st.name(f))).append(")</li>");
            }
            b.append("</ul></div><!--/newFriendPhoto-->");
        }
        return doc(q, "フォト", "", b.toString());
    }

    private Resp album(Req q) {
        Rec a = st.find("album", "id", q.p("album_id").isEmpty() ? q.p("id") : q.p("album_id"));
        if (a == null || !st.visible(q.member, a.s("owner"), a.s("visibility"))) return doc(q, "アルバム", "", "<p class=\"messageAlert\">アルバムがありません</p>");
        List<Rec> photos = st.where("photo", "album", a.s("id"));
        StringBuilder b = new StringBuilder("<table><tr><td width=\"120\" class=\"photo_al\"><div class=\"cover\"><img src=\"")
                .append(photos.isEmpty() ? "https://img.mixi.net/img/basic/common/noimage_photo125.gif" : Api.photoUrl(photos.get(0), "s"))
                .append("\" alt=\"\" /></div></td><td class=\"photo_title\">").append(h(a.s("title"))).append("</td><td class=\"h120\">").append(h(a.s("desc")))
                .append("</td></tr><tr><th>作成日時</th><td>").append(date(a.n("time"))).append("</td></tr><tr><th>公開レベル</th><td>").append(h(a.s("visibility")))
                .append("</td></tr></table><p><a href=\"view_album.pl?album_id=").append(a.s("id")).append("#comment\">コメント(")
                .append(st.comments("album:" + a.s("id")).size()).append(")</a></p>\n<div class=\"inner_line_list\">");
        for (Rec p : photos) {
            b.append("<div class=\"thumbnail\"><a href=\"https://photo.mixi.jp/view_photo.pl?photo_id=").append(p.s("id")).append("&owner_id=").append(p.s("owner"))
                    .append("\"><img src=\"").append(Api.photoUrl(p, "s")).append("\" alt=\"\" /></a><p>").append(h(p.s("title"))).append("</p></div>");
        }
        return doc(q, a.s("title"), "", b.append("<!-- end list --></div>").toString());
    }

    private Resp photo(Req q) {
        Rec p = st.find("photo", "id", q.p("photo_id"));
        Rec a = p == null ? null : st.find("album", "id", p.s("album"));
        if (p == null || (a != null && !st.visible(q.member, a.s("owner"), a.s("visibility")))) return doc(q, "フォト", "", "<p class=\"messageAlert\">フォトがありません</p>");
        StringBuilder b = new StringBuilder("<div class=\"photoArea\"><h2>").append(h(p.s("title"))).append("</h2><p><a href=\"").append(Api.photoUrl(p, "l"))
                .append("\"><img src=\"").append(Api.photoUrl(p, "l")).append("\" alt=\"\" /></a></p><p>").append(link(p.s("owner"))).append(" ").append(date(p.n("time")))
                .append("</p><p>イイネ！(").append(st.likes("photo:" + p.s("id")).size()).append(")</p><ul class=\"commentList\">");
        for (Rec c : st.comments("photo:" + p.s("id"))) b.append("<li>").append(link(c.s("author"))).append(" ").append(h(c.s("body"))).append("</li>");
        return doc(q, p.s("title"), "", b.append("</ul></div>").toString());
    }

    // ---- news.mixi.jp

    private Resp loggedOutNews(Req q) {
        Resp r = news(q);
        String page = new String(r.body, SiteServer.EUC).replace("<div id=\"headerArea\">", "<div id=\"headerArea\"><ul><li><a class=\"login\" href=\"https://mixi.jp/\">ログインする</a></li></ul>");
        return Resp.html(page);
    }

    private String newsRow(Rec n, boolean table) {
        String a = "<a href=\"view_news.pl?id=" + n.s("id") + "&media_id=1\">" + h(n.s("title")) + "</a>";
        String media = "<td class=\"media\"><a href=\"#\">" + h(n.s("media")) + "</a></td><td class=\"date\">" + shortDate(n.n("time")) + "</td>";
        int reactions = st.comments("news:" + n.s("id")).size();
        String count = "<img class=\"reactionCount\" src=\"https://img.mixi.net/img/basic/icon/news_comment.gif\" alt=\"" + reactions + "件\" />";
        return table ? "<tr><td class=\"subject\">" + a + count + "</td>" + media + "</tr>" : "<li>" + a + count + "<table><tr>" + media + "</tr></table></li>";
    }

    private Resp news(Req q) {
        List<Rec> all = Store.newest(new ArrayList<>(st.list("news")));
        StringBuilder b = new StringBuilder();
        switch (q.path) {
            case "/view_news.pl": {
                Rec n = st.find("news", "id", q.p("id"));
                if (n == null) return doc(q, "ニュース", "", "<p class=\"messageAlert\">ニュースがありません</p>").status(404);
                b.append("<div class=\"newsArticle\"><h1>").append(h(n.s("title"))).append("</h1><p class=\"date\">").append(date(n.n("time"))).append(" ")
                        .append(h(n.s("media"))).append("</p><div class=\"article\" id=\"jsQuoteText\">").append(h(n.s("body"))).append("</div><ul>")
                        .append("<li class=\"postCheck\" data-share-url=\"https://news.mixi.jp/view_news.pl?id=").append(n.s("id")).append("\"><a href=\"#\" data-share-url=\"https://news.mixi.jp/view_news.pl?id=")
                        .append(n.s("id")).append("\">チェック</a></li></ul></div>\n<div class=\"relationalPost\"><ul>");
                for (Rec c : st.comments("news:" + n.s("id"))) b.append("<li>").append(link(c.s("author"))).append(" ").append(h(c.s("body"))).append("</li>");
                b.append("</ul></div>\n<div class=\"categoryNewsList\"><ul>");
                for (Rec o : st.where("news", "cat", n.s("cat"))) b.append(newsRow(o, false));
                b.append("</ul></div>");
                return doc(q, n.s("title"), "", b.toString());
            }
            case "/list_news_category.pl": {
                String cat = q.p("id");
                String name = cat;
                for (String[] c : NEWS_CATEGORIES) if (c[0].equals(cat)) name = c[1];
                b.append("<div class=\"newsList\"><h2>").append(h(name)).append("</h2></div>\n<ul class=\"personalNaviNews\"><li><a class=\"current\" href=\"#\">")
                        .append(h(name)).append("</a></li></ul>\n<h2>").append(h(name)).append("</h2><table class=\"newsTable\">");
                for (Rec n : all) if (n.s("cat").equals(cat) || cat.equals("pickup")) b.append(newsRow(n, true));
                return doc(q, name, "", b.append("</table>").toString());
            }
            case "/show_ranking.pl":
                b.append("<h3>アクセス数ランキング</h3>").append(ranking(all, q.p("category_id")));
                return doc(q, "ランキング", "", b.toString());
            default:
                if (!all.isEmpty()) {
                    Rec top = all.get(0);
                    b.append("<div class=\"photoNewsArea\"><a href=\"view_news.pl?id=").append(top.s("id")).append("&media_id=1\"><img src=\"https://news-image.mixi.net/article/")
                            .append(top.s("id")).append(".jpg\" alt=\"\" /></a><a href=\"view_news.pl?id=").append(top.s("id")).append("&media_id=1\">").append(h(top.s("title")))
                            .append("</a><span>").append(h(top.s("media"))).append("</span></div>\n");
                }
                b.append("<div class=\"backNumber\"><a href=\"list_news_category.pl?id=pickup&type=bn\">バックナンバー</a></div>\n<div class=\"pickupNews\"><table>");
                for (int i = 0; i < Math.min(3, all.size()); i++) b.append(newsRow(all.get(i), true));
                b.append("</table></div>\n<h3>アクセス数ランキング</h3>").append(ranking(all, "")).append("\n<h3>話題数ランキング</h3>").append(ranking(all, ""));
                for (String[] c : NEWS_CATEGORIES) {
                    b.append("\n<h2>\n<a href=\"https://news.mixi.jp/list_news_category.pl?id=").append(c[0]).append("&type=bn\">").append(c[1]).append("</a></h2><ul>");
                    for (Rec n : all) if (n.s("cat").equals(c[0])) b.append(newsRow(n, false));
                    b.append("</ul><p class=\"moreLink01\"><a href=\"list_news_category.pl?id=").append(c[0]).append("\">もっと見る</a></p>");
                }
                return doc(q, "ニュース", "", b.toString());
        }
    }

    private String ranking(List<Rec> all, String cat) {
        StringBuilder b = new StringBuilder("<ul class=\"ranking\">");
        int rank = 0;
        for (Rec n : all) {
            if (!cat.isEmpty() && !n.s("cat").equals(cat)) continue;
            b.append("<li><span class=\"rank\">").append(++rank).append("</span><table><tr><td class=\"newsImg\"><img src=\"https://news-image.mixi.net/article/")
                    .append(n.s("id")).append(".jpg\" alt=\"\" /></td><td><a href=\"view_news.pl?id=").append(n.s("id")).append("&media_id=1\">")
                    .append(h(n.s("title"))).append("</a></td></tr></table></li>");
        }
        return b.append("</ul>").toString();
    }
}
