// A stand-in for the site's servers (site pages, news site, photo site, JSON-RPC, Graph API,
// token endpoint, image hosts and the ad-config download), for tests and the start command. One JDK HttpServer on a
// free loopback port; the app sends every request for the site's hosts here with the original
// host name in the X-Forwarded-Host header (see app.connection.UrlUtil and the tkmv.server
// system property). It keeps the data in memory (Store), renders pages (Pages) and API answers
// (Api) from it, and applies what the app posts.
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves the site's pages, API, sign-in and token endpoint from one loopback JDK HttpServer, with
 * all data held only in memory, so anything the app posts is gone once the process stops; each
 * request is routed while holding the lock on the store, so requests are answered one at a time.
 */
public final class SiteServer {
    static final Charset EUC = Charset.forName("EUC-JP");
    static final String COOKIE = "session";
    static final String CLIENT_ID = "YOUR_CLIENT_ID";
    static final long TOKEN_LIFETIME = 3600;

    /** One request, as the handlers read it. */
    static final class Req {
        String host, path, method, query = "", body = "", member, session;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        Object json;
        HttpExchange ex;

        String p(String k) { String v = p.get(k); return v == null ? "" : v; }

        String header(String k) { String v = ex.getRequestHeaders().getFirst(k); return v == null ? "" : v; }

        boolean post() { return !method.equals("GET"); }

        /** The URL the app asked for, as on the site. */
        String url() { return "https://" + host + path + (query.isEmpty() ? "" : "?" + query); }
    }

    /** One answer. */
    static final class Resp {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp html(String s) { return of("text/html; charset=EUC-JP", euc(s)); }

        static Resp json(Object o) { return of("application/json; charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }

        static Resp text(String s) { return of("text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }

        static Resp of(String type, byte[] body) {
            Resp r = new Resp();
            r.type = type;
            r.body = body;
            return r;
        }

        static Resp redirect(String location) {
            Resp r = of("text/html", new byte[0]);
            r.status = 302;
            r.headers.put("Location", location);
            return r;
        }

        Resp status(int s) { status = s; return this; }

        Resp header(String k, String v) { headers.put(k, v); return this; }
    }

    final Store store = new Store();
    private final Api api = new Api(this);
    private final Pages pages = new Pages(store, api);
    private HttpServer http;
    private ExecutorService pool;

    /** Starts a server on 127.0.0.1 at a free port. */
    public static SiteServer start() throws IOException {
        SiteServer s = new SiteServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Marks every access token as expired, so the Graph API answers expired_token until a refresh. */
    public void expireTokens() {
        synchronized (store) {
            for (Store.Rec t : store.list("token")) t.set("expired", "1");
        }
    }

    public static void main(String[] args) throws IOException {
        SiteServer s = start();
        System.setProperty("tkmv.server", s.baseUrl());
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Req q = read(ex);
            synchronized (store) {
                r = route(q);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Resp.text("server error: " + e).status(500);
        }
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        for (Map.Entry<String, String> h : r.headers.entrySet()) header(ex.getResponseHeaders(), h.getKey(), h.getValue());
        boolean noBody = r.body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(r.status, noBody ? -1 : r.body.length);
        if (!noBody) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(r.body);
            }
        }
        ex.close();
    }

    /**
     * Adds a response header with its name spelled as given. The JDK server writes names as
     * "Www-authenticate"; the app matches "WWW-Authenticate" case-sensitively, so the name goes
     * into the header map as is (through sun.misc.Unsafe; the normalised form if that fails).
     */
    @SuppressWarnings("unchecked")
    private static void header(Headers headers, String name, String value) {
        try {
            java.lang.reflect.Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            Object unsafe = uf.get(null);
            Class<?> uc = unsafe.getClass();
            long offset = (Long) uc.getMethod("objectFieldOffset", java.lang.reflect.Field.class).invoke(unsafe, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) uc.getMethod("getObject", Object.class, long.class).invoke(unsafe, headers, offset);
            map.put(name, new java.util.ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.add(name, value);
        }
    }

    private Resp route(Req q) throws IOException {
        if (q.host.endsWith("mixi-platform.com")) {
            return q.path.equals("/2/token") ? token(q) : api.graph(q);
        }
        if (q.host.equals("downloads.example")) return adConfig(q.path);
        if (q.path.matches(".*\\.(jpg|jpeg|png|gif|svg|css|js|ico)$")) return asset(q.path);
        if (q.path.equals("/login.pl")) return login(q);
        if (q.path.equals("/connect_authorize.pl")) return authorize(q);
        if (q.path.equals("/system/rpc.json") || q.path.equals("/system/rpc_form_gateway.pl")) return api.rpc(q);
        return pages.page(q);
    }

    // ---- request reading

    private Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.ex = ex;
        q.method = ex.getRequestMethod();
        String fwd = ex.getRequestHeaders().getFirst("X-Forwarded-Host");
        q.host = fwd == null || fwd.isEmpty() ? "mixi.jp" : fwd.replaceAll(":.*", "").toLowerCase();
        q.path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            q.query = rawQuery;
            form(q.p, rawQuery, StandardCharsets.UTF_8);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        Charset cs = q.host.equals("mixi.jp") && !q.path.startsWith("/system/") ? EUC : StandardCharsets.UTF_8;
        if (ct.startsWith("multipart/")) {
            multipart(q, body, ct, cs);
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            q.body = new String(body, StandardCharsets.UTF_8);
            if (q.body.startsWith("{")) q.json = Json.parse(q.body);
            else form(q.p, q.body, ct.contains("euc") ? EUC : StandardCharsets.UTF_8);
        } else if (ct.startsWith("image/") || ct.startsWith("application/octet-stream")) {
            q.files.put("image", body);
        } else {
            q.body = new String(body, StandardCharsets.UTF_8);
            q.json = Json.parse(q.body);
        }
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            Matcher m = Pattern.compile("(?:^|;\\s*)" + COOKIE + "=([^;]+)").matcher(c);
            if (m.find()) {
                Store.Rec s = store.find("session", "id", m.group(1));
                if (s != null) {
                    q.session = s.s("id");
                    q.member = s.s("member");
                }
            }
        }
        return q;
    }

    private static void form(Map<String, String> into, String text, Charset cs) {
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(dec(k, cs), entities(dec(v, cs)));
        }
    }

    private static String dec(String s, Charset cs) {
        try {
            return URLDecoder.decode(s, cs.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Numeric character references (the app sends them for characters EUC-JP lacks) back to characters. */
    static String entities(String s) {
        Matcher m = Pattern.compile("&#([0-9]+);").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1))))));
        return m.appendTail(sb).toString();
    }

    private static void multipart(Req q, byte[] body, String ct, Charset cs) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) q.files.put(name.group(1), bytes);
            else q.p.put(name.group(1), entities(new String(bytes, cs)));
        }
    }

    // ---- answers shared by the pages and the API

    /** EUC-JP bytes; characters EUC-JP lacks become numeric character references. */
    static byte[] euc(String s) {
        CharsetEncoder enc = EUC.newEncoder();
        StringBuilder sb = new StringBuilder(s.length());
        s.codePoints().forEach(cp -> {
            String ch = new String(Character.toChars(cp));
            if (cp < 0x80 || enc.canEncode(ch)) sb.append(ch);
            else sb.append("&#").append(cp).append(';');
        });
        return sb.toString().getBytes(EUC);
    }

    /** The ad-config download (the app only checks that it succeeds): stubs/server/ad_config.json from the working folder. */
    private static Resp adConfig(String path) throws IOException {
        if (!path.equals("/ad_config.json")) return Resp.text("not found").status(404);
        return Resp.of("application/json", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/ad_config.json")));
    }

    private static Resp asset(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equals("css") || ext.equals("js")) return Resp.of(ext.equals("css") ? "text/css" : "application/javascript", new byte[0]);
        if (ext.equals("svg")) return Resp.of("image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"16\"/>".getBytes(StandardCharsets.UTF_8));
        String fmt = ext.equals("jpeg") || ext.equals("jpg") ? "jpg" : ext.equals("gif") ? "gif" : "png";
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, 0xb0c4de);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, fmt, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Resp.of(fmt.equals("jpg") ? "image/jpeg" : "image/" + fmt, out.toByteArray());
    }

    // ---- sign-in: login form, session cookie, authorize page, token endpoint

    private Resp login(Req q) {
        if (!q.post()) return pages.loginPage(q.p("next_url"));
        Store.Rec m = store.find("member", "email", q.p("email"), "password", q.p("password"));
        if (m == null) return pages.loginPage(q.p("next_url"));
        Store.Rec s = store.add("session", "id", "s" + store.newId(), "member", m.s("id"));
        String next = q.p("next_url").isEmpty() ? "/" : q.p("next_url").replaceFirst("^https?://[^/]+", "");
        return Resp.redirect(next).header("Set-Cookie", COOKIE + "=" + s.s("id") + "; Path=/");
    }

    /** The post key of a session, as the pages' js-gateway gives it and rpc.json checks it. */
    static String postKey(String session) { return session == null ? "" : "pk" + Integer.toHexString(session.hashCode()); }

    private Resp authorize(Req q) {
        if (q.member == null) return pages.loginPage("/connect_authorize.pl?" + q.query);
        if (!q.post() && !q.p.containsKey("accept")) return pages.authorizePage(q);
        Store.Rec c = store.add("code", "code", "c" + store.newId(), "member", q.member, "scope", q.p("scope"));
        return Resp.redirect("https://mixi.jp/connect_authorize_success.html?code=" + c.s("code") + "&state=" + q.p("state"));
    }

    /**
     * Any non-empty client_id is accepted, and client_secret and redirect_uri are never read,
     * unlike an OAuth 2.0 token endpoint, which authenticates the client; a refresh grant also
     * leaves the old token record valid, and its access token still works.
     */
    private Resp token(Req q) {
        Store.Rec grant = null;
        if (q.p("grant_type").equals("authorization_code")) {
            grant = store.find("code", "code", q.p("code"));
            store.remove(grant);
        } else if (q.p("grant_type").equals("refresh_token")) {
            grant = store.find("token", "refresh", q.p("refresh_token"));
        }
        if (grant == null || q.p("client_id").isEmpty()) {
            return Resp.json(Json.obj("error", "invalid_grant")).status(400);
        }
        String member = grant.s("member");
        String refresh = q.p("refresh_token").isEmpty() ? "r" + store.newId() : q.p("refresh_token");
        Store.Rec t = store.add("token", "access", "a" + store.newId(), "refresh", refresh, "member", member,
                "expires", Store.now() + TOKEN_LIFETIME);
        return Resp.json(Json.obj("access_token", t.s("access"), "refresh_token", refresh,
                "expires_in", TOKEN_LIFETIME, "token_type", "OAuth", "scope", grant.s("scope")));
    }

    /**
     * The member a Graph API request acts for, from "Authorization: OAuth TOKEN"; sets q.member,
     * or gives the 401 the Graph API sends.
     */
    Resp bearer(Req q) {
        String auth = q.header("Authorization").replaceFirst("^(OAuth|Bearer)\\s+", "");
        Store.Rec t = auth.isEmpty() ? null : store.find("token", "access", auth);
        String error = t == null ? "invalid_token" : t.is("expired") || (t.n("expires") > 0 && t.n("expires") < Store.now()) ? "expired_token" : null;
        if (error == null) {
            q.member = t.s("member");
            return null;
        }
        return Resp.json(Json.obj("error", error)).status(401).header("WWW-Authenticate", "OAuth error='" + error + "'");
    }
}
