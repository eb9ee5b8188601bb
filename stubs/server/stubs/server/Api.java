// A stand-in for the site's Graph API (api.mixi-platform.com/2/...) and its JSON-RPC endpoint
// (mixi.jp/system/rpc.json and the multipart rpc_form_gateway.pl), part of the test server in
// stubs/server. Answers are built from the Store; posts, likes, deletes and read marks change it.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.SiteServer.Req;
import stubs.server.SiteServer.Resp;
import stubs.server.Store.Rec;

final class Api {
    private final SiteServer server;
    private final Store st;

    Api(SiteServer server) {
        this.server = server;
        this.st = server.store;
    }

    static String iso(long time) {
        return java.time.Instant.ofEpochSecond(time).atOffset(java.time.ZoneOffset.ofHours(9))
                .format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static String icon(String member) { return "https://profile.img.mixi.jp/photo/member/" + member + "s.jpg"; }

    static String profile(String member) { return "https://mixi.jp/show_friend.pl?id=" + member; }

    static String photoUrl(Rec p, String size) { return "https://ic.photo.mixi.jp/picture/" + p.s("owner") + "_" + p.s("id") + "_" + size + ".jpg"; }

    Map<String, Object> person(String id) {
        String name = st.name(id);
        int sp = name.indexOf(' ');
        Rec m = st.member(id);
        return Json.obj("id", id, "displayName", name, "thumbnailUrl", icon(id), "profileUrl", profile(id),
                "name", Json.obj("familyName", sp < 0 ? name : name.substring(0, sp), "givenName", sp < 0 ? "" : name.substring(sp + 1)),
                "lastLogin", m == null ? 0 : m.n("lastlogin"));
    }

    private static Map<String, Object> page(List<Object> all, Req q, int count) {
        int start = q.p("startIndex").isEmpty() ? 0 : Integer.parseInt(q.p("startIndex"));
        if (!q.p("count").isEmpty()) count = Integer.parseInt(q.p("count"));
        List<Object> entry = new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + count, all.size())));
        return Json.obj("startIndex", start, "itemsPerPage", count, "totalResults", all.size(), "entry", entry);
    }

    /** A JSON object from a multipart/form field "request", else the raw JSON body. */
    private static Map<String, Object> request(Req q) {
        return Json.map(q.p.containsKey("request") ? Json.parse(q.p("request")) : q.json);
    }

    private static String visibility(Map<String, Object> req) {
        Map<String, Object> p = Json.map(req.get("privacy"));
        String v = Json.str(p.get("visibility"));
        return v.equals("group") ? "group:" + Json.str(p.get("group")) : v.isEmpty() ? "everyone" : v;
    }

    // ---- Graph API

    Resp graph(Req q) {
        Resp denied = server.bearer(q);
        if (denied != null) return denied;
        String me = q.member, path = q.path.replace("%40", "@");
        String[] s = path.substring(1).split("/");
        String m = q.method;
        if (path.matches("/2/people/@me/@self/?")) return Resp.json(Json.obj("entry", person(me)));
        if (path.startsWith("/2/people/@me/@friends")) {
            List<Object> all = new ArrayList<>();
            for (String f : st.friends(me)) all.add(person(f));
            return Resp.json(page(all, q, 20));
        }
        if (path.startsWith("/2/people/images/@me/@self")) return profileImages(q, s.length > 5 ? s[5] : null);
        if (path.startsWith("/2/messages/@me/")) return messages(q, s);
        if (path.matches("/2/groups/@me/?")) {
            List<Object> entry = new ArrayList<>();
            for (Rec g : st.where("group", "owner", me)) entry.add(Json.obj("id", g.s("id"), "title", g.s("title")));
            return Resp.json(Json.obj("entry", entry));
        }
        if (path.startsWith("/2/groups/@me/")) {
            Rec g = st.find("group", "owner", me, "id", s[3]);
            if (g == null) return Resp.json(Json.obj("error", "not found")).status(404);
            List<Object> members = new ArrayList<>();
            for (String id : g.s("members").split(",")) if (!id.isEmpty()) members.add(person(id));
            return Resp.json(Json.obj("entry", Json.obj("id", g.s("id"), "title", g.s("title"), "members", members)));
        }
        if (path.matches("/2/photo/albums/@me/@self/?")) {
            if (m.equals("POST")) {
                Rec a = st.add("album", "id", st.newId(), "owner", me, "title", q.p("title"), "desc", q.p("description"),
                        "visibility", q.p("visibility").isEmpty() ? "everyone" : q.p("visibility"), "time", Store.now());
                return Resp.json(album(a)).status(201);
            }
            List<Object> entry = new ArrayList<>();
            for (Rec a : Store.newest(st.where("album", "owner", me))) entry.add(album(a));
            return Resp.json(Json.obj("entry", entry));
        }
        if (path.startsWith("/2/photo/mediaItems/@me/@self/")) return mediaItems(q, s[5], s.length > 6 ? s[6] : null);
        if (path.startsWith("/2/voice/statuses/update")) {
            Map<String, Object> req = request(q);
            String text = q.p.containsKey("status") ? q.p("status") : Json.str(req.get("status"));
            Rec v = postVoice(me, text, visibility(req), q.files.get("photo"));
            return Resp.json(Json.obj("id", v.s("owner") + "-" + v.s("id"), "created_at", iso(v.n("time")), "text", v.s("body"),
                    "user", Json.obj("id", me, "screen_name", st.name(me))));
        }
        if (path.startsWith("/2/diary/articles/@me/@self") && m.equals("POST")) {
            Map<String, Object> req = request(q);
            Rec d = st.add("diary", "id", st.newId(), "owner", me, "title", Json.str(req.get("title")), "body", Json.str(req.get("body")),
                    "visibility", visibility(req), "time", Store.now());
            for (String f : q.files.keySet()) {
                if (f.startsWith("photo")) {
                    // Each uploaded field whose name starts with "photo" adds only a photo record
                    // tied to the diary. The file's bytes are ignored here, whereas a real diary
                    // upload stores the picture.
                    Rec p = st.add("photo", "id", st.newId(), "owner", me, "album", "diary:" + d.s("id"), "title", "", "time", Store.now());
                    d.set("photos", (d.s("photos").isEmpty() ? "" : d.s("photos") + ",") + p.s("id"));
                }
            }
            return Resp.json(Json.obj("id", d.s("id"))).status(201);
        }
        return Resp.json(Json.obj("error", "not found")).status(404);
    }

    Rec postVoice(String me, String text, String visibility, byte[] photo) {
        long t = Store.now();
        while (st.find("voice", "owner", me, "id", Long.toString(t)) != null) t++;
        Rec v = st.add("voice", "id", t, "owner", me, "body", text, "visibility", visibility, "time", t);
        // Only whether a photo came with the post matters here: its bytes are never stored, and
        // the voice gets just a photo record. A real upload keeps the picture itself.
        if (photo != null) v.set("photo", st.add("photo", "id", st.newId(), "owner", me, "album", "voice", "time", t).s("id"));
        return v;
    }

    private Resp profileImages(Req q, String id) {
        String me = q.member;
        if (id == null && q.method.equals("POST")) {
            boolean first = st.where("image", "owner", me).isEmpty();
            // No image file is read from the request. A profile image in this stub is only a
            // record with privacy and primary flags, where a real upload carries the picture.
            Rec i = st.add("image", "id", st.newId(), "owner", me, "privacy", q.p("privacy").isEmpty() ? "everyone" : q.p("privacy"),
                    "primary", first ? "1" : "0");
            return Resp.json(image(i)).status(201);
        }
        if (id == null) {
            List<Object> entry = new ArrayList<>();
            for (Rec i : st.where("image", "owner", me)) entry.add(image(i));
            return Resp.json(Json.obj("entry", entry));
        }
        Rec i = st.find("image", "owner", me, "id", id);
        if (i == null) return Resp.json(Json.obj("error", "not found")).status(404);
        if (q.method.equals("DELETE")) {
            st.remove(i);
            return Resp.json(Json.obj("id", id));
        }
        Map<String, Object> req = Json.map(q.json);
        if (req.containsKey("privacy")) i.set("privacy", Json.str(req.get("privacy")));
        if (Boolean.TRUE.equals(req.get("primary"))) {
            for (Rec o : st.where("image", "owner", me)) o.set("primary", "0");
            i.set("primary", "1");
        }
        return Resp.json(image(i));
    }

    private static Map<String, Object> image(Rec i) {
        return Json.obj("id", i.s("id"), "thumbnailUrl", "https://profile.img.mixi.jp/photo/member/" + i.s("owner") + "_" + i.s("id") + "s.jpg",
                "url", "https://profile.img.mixi.jp/photo/member/" + i.s("owner") + "_" + i.s("id") + ".jpg",
                "privacy", i.s("privacy"), "primary", i.is("primary"));
    }

    private Map<String, Object> album(Rec a) {
        List<Rec> photos = st.where("photo", "album", a.s("id"));
        return Json.obj("id", a.s("id"), "title", a.s("title"), "description", a.s("desc"), "created", iso(a.n("time")),
                "mediaItemCount", Integer.toString(photos.size()), "numComments", Integer.toString(st.comments("album:" + a.s("id")).size()),
                "thumbnailUrl", photos.isEmpty() ? "https://img.mixi.net/img/basic/common/noimage_photo125.gif" : photoUrl(photos.get(0), "s"),
                "url", "https://photo.mixi.jp/view_album.pl?album_id=" + a.s("id") + "&owner_id=" + a.s("owner"),
                "privacy", Json.obj("visibility", a.s("visibility")));
    }

    private Resp mediaItems(Req q, String albumId, String photoId) {
        Rec a = st.find("album", "id", albumId, "owner", q.member);
        if (a == null && !albumId.equals("@default")) return Resp.json(Json.obj("error", "not found")).status(404);
        String album = a == null ? st.where("album", "owner", q.member).get(0).s("id") : albumId;
        if (photoId != null && q.method.equals("DELETE")) {
            st.remove(st.find("photo", "id", photoId, "album", album));
            return Resp.json(Json.obj("id", photoId));
        }
        if (q.method.equals("POST")) {
            // The new photo keeps only its title and album. No picture data is read from the
            // request, unlike a real media upload, which stores the image.
            Rec p = st.add("photo", "id", st.newId(), "owner", q.member, "album", album, "title", q.p("title"), "time", Store.now());
            return Resp.json(Json.obj("id", p.s("id"), "albumId", album, "url", photoUrl(p, "l"))).status(201);
        }
        List<Object> entry = new ArrayList<>();
        for (Rec p : st.where("photo", "album", album)) {
            entry.add(Json.obj("id", p.s("id"), "albumId", album, "title", p.s("title"), "created", iso(p.n("time")),
                    "thumbnailUrl", photoUrl(p, "s"), "url", photoUrl(p, "l"),
                    "numComments", Integer.toString(st.comments("photo:" + p.s("id")).size()),
                    "numFavorites", Integer.toString(st.likes("photo:" + p.s("id")).size())));
        }
        return Resp.json(Json.obj("entry", entry));
    }

    // ---- messages: inbox (to me), outbox (from me), noticebox (notices to me)

    private List<Rec> box(String me, String box) {
        switch (box) {
            case "@inbox": return Store.newest(st.where("message", "to", me, "box", ""));
            case "@outbox": return Store.newest(st.where("message", "from", me, "box", ""));
            case "@noticebox": return Store.newest(st.where("message", "to", me, "box", "notice"));
            default: return new ArrayList<>();
        }
    }

    private Map<String, Object> message(Rec r, String box) {
        Map<String, Object> o = Json.obj("id", r.s("id"), "title", r.s("title"), "body", r.s("body"), "timeSent", iso(r.n("time")),
                "status", r.s("status").isEmpty() ? "read" : r.s("status"));
        if (box.equals("@outbox")) o.put("recipient", person(r.s("to")));
        else o.put("sender", person(r.s("from")));
        if (!r.s("reply").isEmpty()) o.put("inReplyTo", r.s("reply"));
        return o;
    }

    private Resp messages(Req q, String[] s) {
        String me = q.member;
        if (s.length >= 5 && s[3].equals("@self")) {
            Map<String, Object> req = Json.map(q.json);
            if (req.containsKey("ids")) {
                int n = 0;
                for (Object id : (List<?>) req.get("ids")) {
                    for (Rec r : box(me, s[4])) if (r.s("id").equals(Json.str(id))) { st.remove(r); n++; }
                }
                return Resp.json(Json.obj("result", "delete done", "count", n));
            }
            Rec orig = st.find("message", "id", Json.str(req.get("inReplyTo")));
            String to = orig != null ? orig.s("from") : Json.str(req.get("recipient"));
            if (orig != null) orig.set("status", "replied");
            Rec r = st.add("message", "id", "m" + st.newId(), "from", me, "to", to, "title", Json.str(req.get("title")),
                    "body", Json.str(req.get("body")), "time", Store.now(), "status", "unread", "reply", orig == null ? "" : orig.s("id"));
            return Resp.json(Json.obj("id", r.s("id"))).status(201);
        }
        String box = s[3];
        if (s.length >= 5) {
            for (Rec r : box(me, box)) {
                if (r.s("id").equals(s[4])) {
                    if (box.equals("@inbox") && r.s("status").equals("unread")) r.set("status", "read");
                    List<Object> one = new ArrayList<>();
                    one.add(message(r, box));
                    return Resp.json(Json.obj("entry", one));
                }
            }
            return Resp.json(Json.obj("error", "not found")).status(404);
        }
        List<Object> all = new ArrayList<>();
        for (Rec r : box(me, box)) all.add(message(r, box));
        return Resp.json(page(all, q, 20));
    }

    // ---- JSON-RPC

    Resp rpc(Req q) {
        Map<String, Object> call = Json.map(q.json != null ? q.json : Json.parse(q.p("request")));
        Object id = call.containsKey("id") ? call.get("id") : "0";
        String secret = q.p.containsKey("secret") ? q.p("secret") : q.p("auth_key");
        if (q.member == null && !q.header("Authorization").isEmpty()) server.bearer(q);
        if (q.member == null || (q.session != null && !secret.isEmpty() && !secret.equals(SiteServer.postKey(q.session)))) {
            return Resp.json(Json.obj("jsonrpc", "2.0", "error", Json.obj("code", 401, "message", "Unauthorized"), "id", id)).status(401);
        }
        Map<String, Object> p = Json.map(call.get("params"));
        Object result;
        try {
            result = call(Json.str(call.get("method")), p, q);
        } catch (IllegalArgumentException e) {
            return Resp.json(Json.obj("jsonrpc", "2.0", "error", Json.obj("code", -32602, "message", e.getMessage()), "id", id));
        }
        // The app's callers take a call as done when the answer carries "status":"OK"; the voice delete
        // also wants "result":1 and the event interest "success":"1", which those methods answer.
        return Resp.json(Json.obj("jsonrpc", "2.0", "status", "OK", "result", result, "id", id));
    }

    private static String pv(Map<String, Object> p, String k) { return Json.str(p.get(k)); }

    private Object call(String method, Map<String, Object> p, Req q) {
        String me = q.member;
        String voiceOn = "voice:" + pv(p, "owner_id") + "-" + pv(p, "id");
        switch (method) {
            case "jp.mixi.socialstream.feed.findCategorizedSummary": {
                List<Object> out = new ArrayList<>();
                out.add(Json.obj("activity", new ArrayList<>(), "flow", feed(me), "stock", new ArrayList<>()));
                return out;
            }
            case "jp.mixi.notify.mailbox.findRecentMessages":
                return notices(me, pv(p, "mailbox_name"));
            case "jp.mixi.visitor.findListVisitors": {
                List<Object> data = new ArrayList<>();
                for (Rec v : Store.newest(st.where("visitor", "to", me))) {
                    List<Object> common = new ArrayList<>();
                    for (String f : st.friends(v.s("member"))) if (st.friends(me).contains(f)) common.add(Json.obj("friend_nickname", st.name(f)));
                    data.add(Json.obj("visitor_nickname", st.name(v.s("member")), "visitor_id", v.s("member"), "visitor_photo", icon(v.s("member")),
                            "common_friends", common.size(), "common_friend_list", common, "attribute", null));
                    v.set("read", "1");
                }
                return Json.obj("data", data);
            }
            case "jp.mixi.diary.comment.create":
                return comment("diary:" + pv(p, "id"), me, pv(p, "body"), null);
            case "jp.mixi.voice.comment.create":
                return comment(voiceOn, me, pv(p, "body"), q.files.get("upload1"));
            case "jp.mixi.voice.comment.delete": {
                for (Rec c : st.comments(voiceOn)) {
                    if (c.s("id").equals(pv(p, "comment_id")) || c.s("time").equals(pv(p, "comment_id"))
                            || Pages.stamp(c.n("time")).equals(pv(p, "comment_id"))) st.remove(c);
                }
                return Json.obj("deleted", true);
            }
            case "Voice.DeleteEntry": {
                Rec v = st.find("voice", "owner", pv(p, "member_id"), "id", pv(p, "post_time"));
                if (v == null || !v.s("owner").equals(me)) throw new IllegalArgumentException("no such voice");
                st.remove(v);
                return 1;
            }
            case "jp.mixi.diary.feedback.create":
            case "jp.mixi.diary.feedback.delete":
                return like("diary:" + pv(p, "id"), me, method);
            case "jp.mixi.voice.feedback.create":
            case "jp.mixi.voice.feedback.delete":
                return like(voiceOn, me, method);
            case "jp.mixi.voice.comment.feedback.create":
            case "jp.mixi.voice.comment.feedback.delete":
                return like("comment:" + pv(p, "comment_post_time"), me, method);
            case "jp.mixi.community.bbs.comment.feedback.createEntry":
            case "jp.mixi.community.bbs.comment.feedback.deleteEntry":
                return like("comment:" + pv(p, "comment_id"), me, method.replace("Entry", ""));
            case "jp.mixi.community.event.member.interest.create":
            case "jp.mixi.community.event.member.interest.delete":
                like("interest:" + pv(p, "bbs_id"), me, method);
                return Json.obj("success", "1");
            case "jp.mixi.community.member.mute.createEntry":
                st.add("mute", "member", me, "target", pv(p, "target_member_id").isEmpty() ? pv(p, "member_id") : pv(p, "target_member_id"));
                return Json.obj("muted", true);
            case "jp.mixi.community.member.mute.deleteEntry":
                for (Rec r : st.where("mute", "member", me)) st.remove(r);
                return Json.obj("muted", false);
            case "jp.mixi.voice.getRestrictedViewerList": {
                Rec v = st.find("voice", "owner", pv(p, "owner_id"), "id", pv(p, "id"));
                List<Object> viewers = new ArrayList<>();
                if (v != null) for (String f : st.friends(v.s("owner"))) {
                    if (st.visible(f, v.s("owner"), v.s("visibility"))) viewers.add(Json.obj("id", f, "display_name", st.name(f)));
                }
                return Json.obj("viewers", viewers);
            }
            // The params are ignored and nothing is stored. The call only answers "updated", so a
            // setting sent here never changes what the feed returns.
            case "jp.mixi.home.socialstream.setting.setSocialStreamSetting":
                return Json.obj("updated", true);
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    private Object like(String on, String me, String method) {
        st.like(on, me, method.endsWith("create"));
        return Json.obj("count", st.likes(on).size());
    }

    private Object comment(String on, String me, String body, byte[] photo) {
        if (body.isEmpty()) throw new IllegalArgumentException("body is empty");
        long t = Store.now();
        while (st.find("comment", "on", on, "time", Long.toString(t)) != null) t++;
        Rec c = st.add("comment", "id", st.newId(), "on", on, "author", me, "body", body, "time", t);
        // As with voices, an attached comment photo becomes only a photo record. Its bytes are
        // dropped, where a real comment upload keeps the picture.
        if (photo != null) c.set("photo", st.add("photo", "id", st.newId(), "owner", me, "album", "comment", "time", t).s("id"));
        return Json.obj("comment_id", c.s("id"), "post_time", t);
    }

    /** The home feed: voices and diaries of the member and friends that the member may see. */
    private List<Object> feed(String me) {
        List<String> who = st.friends(me);
        who.add(me);
        List<Object> out = new ArrayList<>();
        for (Rec v : Store.newest(new ArrayList<>(st.list("voice")))) {
            if (!who.contains(v.s("owner")) || !st.visible(me, v.s("owner"), v.s("visibility"))) continue;
            String on = "voice:" + v.s("owner") + "-" + v.s("id");
            Map<String, Object> o = Json.obj("object_type", "voice", "permalink", "https://mixi.jp/view_voice.pl?post_time=" + v.s("id") + "&owner_id=" + v.s("owner"),
                    "url", "https://mixi.jp/view_voice.pl?post_time=" + v.s("id") + "&owner_id=" + v.s("owner"), "body", Pages.h(v.s("body")),
                    "feedback", Json.obj("count", st.likes(on).size()), "comments", Json.obj("count", st.comments(on).size()), "images", images(v));
            out.add(entry(o, v));
        }
        for (Rec d : Store.newest(new ArrayList<>(st.list("diary")))) {
            if (!who.contains(d.s("owner")) || !st.visible(me, d.s("owner"), d.s("visibility"))) continue;
            String on = "diary:" + d.s("id"), url = "https://mixi.jp/view_diary.pl?id=" + d.s("id") + "&owner_id=" + d.s("owner");
            Map<String, Object> o = Json.obj("object_type", "diary", "permalink", url, "url", url, "title", Pages.h(d.s("title")),
                    "body", Pages.h(d.s("body")), "feedback", Json.obj("count", st.likes(on).size()),
                    "comments", Json.obj("count", st.comments(on).size()), "images", images(d));
            out.add(entry(o, d));
        }
        return out;
    }

    private List<Object> images(Rec r) {
        List<Object> l = new ArrayList<>();
        for (String id : (r.s("photo") + "," + r.s("photos")).split(",")) {
            Rec p = id.isEmpty() ? null : st.find("photo", "id", id);
            if (p != null) l.add(Json.obj("src", photoUrl(p, "s")));
        }
        return l;
    }

    private Map<String, Object> entry(Map<String, Object> object, Rec r) {
        String o = r.s("owner");
        return Json.obj("object", object, "actor", Json.obj("id", o, "display_name", Pages.h(st.name(o)), "image", icon(o), "url", profile(o)),
                "posted_time", r.n("time") * 1000);
    }

    /** Likes ("feedback") or comments by others on the member's diaries and voices; reading marks them read. */
    private List<Object> notices(String me, String mailbox) {
        List<Object> out = new ArrayList<>();
        List<Rec> targets = new ArrayList<>(st.where("diary", "owner", me));
        targets.addAll(st.where("voice", "owner", me));
        for (Rec t : targets) {
            boolean diary = t.type.equals("diary");
            String on = diary ? "diary:" + t.s("id") : "voice:" + me + "-" + t.s("id");
            List<Rec> got = new ArrayList<>();
            for (Rec r : mailbox.equals("feedback") ? st.likes(on) : st.comments(on)) if (!r.s(mailbox.equals("feedback") ? "member" : "author").equals(me)) got.add(r);
            if (got.isEmpty()) continue;
            Store.newest(got);
            int unread = 0;
            for (Rec r : got) if (!r.is("read")) unread++;
            Rec last = got.get(0);
            String sender = last.s(mailbox.equals("feedback") ? "member" : "author");
            String permalink = diary ? "https://mixi.jp/view_diary.pl?id=" + t.s("id") + "&owner_id=" + me
                    : "https://mixi.jp/view_voice.pl?post_time=" + t.s("id") + "&owner_id=" + me;
            out.add(Json.obj("service_name", diary ? "diary" : "voice", "message_name", mailbox, "updated_on", iso(last.n("time")),
                    "unreads", unread, "detail", Json.obj("sender_nickname", Pages.h(st.name(sender)), "summary", Pages.h(diary ? t.s("title") : t.s("body"))),
                    "identity_data", Json.obj("id", t.s("id"), "member_id", me, "post_time", t.s("id")), "permalink", permalink));
            for (Rec r : got) r.set("read", "1");
        }
        return out;
    }

    /** Unread likes, comments and visitors, for the home page's notice buttons. */
    int unread(String me, String kind) {
        int n = 0;
        if (kind.equals("relation")) {
            for (Rec v : st.where("visitor", "to", me)) if (!v.is("read")) n++;
            return n;
        }
        List<Rec> targets = new ArrayList<>(st.where("diary", "owner", me));
        targets.addAll(st.where("voice", "owner", me));
        for (Rec t : targets) {
            String on = t.type.equals("diary") ? "diary:" + t.s("id") : "voice:" + me + "-" + t.s("id");
            for (Rec r : kind.equals("iine") ? st.likes(on) : st.comments(on)) {
                if (!r.is("read") && !r.s(kind.equals("iine") ? "member" : "author").equals(me)) n++;
            }
        }
        return n;
    }
}
