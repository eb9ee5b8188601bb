// A stand-in for the site's data (part of the test server in stubs/server): members, friends,
// diaries, comments, likes, communities and their BBS topics / events / enquetes, voices,
// messages, news, albums, photos, groups, visitors, profile images, sessions and tokens, kept in
// memory as plain records and seeded from stubs/server/seed.txt.
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the site's records as string maps in memory, seeded once from a text file when
 * constructed, with no schema, index or uniqueness check; every lookup scans the whole list for
 * its type, and find returns the first match.
 */
final class Store {
    /** One record: its fields by name, all text. */
    static final class Rec extends LinkedHashMap<String, String> {
        final String type;

        Rec(String type) { this.type = type; }

        String s(String k) { String v = get(k); return v == null ? "" : v; }

        long n(String k) {
            try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { return 0; }
        }

        boolean is(String k) { return "1".equals(get(k)); }

        Rec set(Object... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) put(kv[i].toString(), kv[i + 1] == null ? "" : kv[i + 1].toString());
            return this;
        }
    }

    private final Map<String, List<Rec>> data = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(90000);

    Store() {
        for (String line : readSeed().split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            Rec r = new Rec(f[0]);
            for (int i = 1; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                if (eq > 0) r.put(f[i].substring(0, eq), f[i].substring(eq + 1).replace("\\n", "\n"));
            }
            list(r.type).add(r);
        }
    }

    /** The seed file: -Dtkmv.server.seed, else stubs/server/seed.txt from the working folder or the class path. */
    private static String readSeed() {
        try {
            String prop = System.getProperty("tkmv.server.seed");
            Path p = Paths.get(prop != null ? prop : "stubs/server/seed.txt");
            if (Files.exists(p)) return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            try (InputStream in = Store.class.getResourceAsStream("/stubs/server/seed.txt")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("seed.txt not found");
    }

    List<Rec> list(String type) { return data.computeIfAbsent(type, k -> new ArrayList<>()); }

    List<Rec> where(String type, String... kv) {
        List<Rec> out = new ArrayList<>();
        outer:
        for (Rec r : list(type)) {
            for (int i = 0; i + 1 < kv.length; i += 2) if (!r.s(kv[i]).equals(kv[i + 1])) continue outer;
            out.add(r);
        }
        return out;
    }

    Rec find(String type, String... kv) {
        List<Rec> l = where(type, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    Rec add(String type, Object... kv) {
        Rec r = new Rec(type).set(kv);
        list(type).add(r);
        return r;
    }

    void remove(Rec r) { if (r != null) list(r.type).remove(r); }

    String newId() { return Long.toString(ids.incrementAndGet()); }

    static long now() { return System.currentTimeMillis() / 1000; }

    /** Newest first by the "time" field. */
    static List<Rec> newest(List<Rec> l) {
        l.sort(Comparator.comparingLong((Rec r) -> r.n("time")).reversed());
        return l;
    }

    // ---- members

    Rec member(String id) { return find("member", "id", id); }

    String name(String id) { Rec m = member(id); return m == null ? "" : m.s("name"); }

    List<String> friends(String id) {
        List<String> out = new ArrayList<>();
        for (Rec f : list("friend")) {
            if (f.s("a").equals(id)) out.add(f.s("b"));
            else if (f.s("b").equals(id)) out.add(f.s("a"));
        }
        return out;
    }

    /** Whether viewer may see an item of owner with this visibility (everyone, friends, self, group:ID). */
    boolean visible(String viewer, String owner, String visibility) {
        if (viewer.equals(owner) || visibility.isEmpty() || visibility.equals("everyone")) return true;
        // friends_of_friends is granted only to the owner's direct friends here, whereas on the
        // site that setting also lets friends of friends see the item.
        if (visibility.equals("friends") || visibility.equals("friends_of_friends")) return friends(owner).contains(viewer);
        if (visibility.startsWith("group")) {
            Rec g = find("group", "id", visibility.substring(visibility.indexOf(':') + 1));
            return g != null && Arrays.asList(g.s("members").split(",")).contains(viewer);
        }
        return false;
    }

    // ---- comments and likes: "on" names the target, e.g. diary:5001, bbs:4001, voice:1002-1765000000

    List<Rec> comments(String on) {
        List<Rec> l = where("comment", "on", on);
        l.sort(Comparator.comparingLong((Rec r) -> r.n("time")));
        return l;
    }

    List<Rec> likes(String on) { return where("like", "on", on); }

    boolean liked(String on, String member) { return find("like", "on", on, "member", member) != null; }

    void like(String on, String member, boolean add) {
        Rec r = find("like", "on", on, "member", member);
        if (add && r == null) add("like", "on", on, "member", member, "time", now());
        if (!add) remove(r);
    }

    /** The owner of a target named by "on", for notices. */
    String ownerOf(String on) {
        String kind = on.substring(0, on.indexOf(':')), id = on.substring(on.indexOf(':') + 1);
        switch (kind) {
            case "diary": { Rec d = find("diary", "id", id); return d == null ? "" : d.s("owner"); }
            case "voice": return id.substring(0, id.indexOf('-'));
            case "photo": { Rec p = find("photo", "id", id); return p == null ? "" : p.s("owner"); }
            default: return "";
        }
    }
}
