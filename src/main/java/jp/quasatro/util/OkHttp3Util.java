/*
 * Issues blocking GET requests through a supplied OkHttpClient and returns the response. When the
 * client follows both plain and SSL redirects, redirect handling is left to OkHttp. Otherwise
 * getUrlResponseWithRedirect follows 300, 301, 302, 303, 307 and 308 itself for up to five
 * requests. It resolves each Location header against the current request URL and returns the first
 * non-redirect response, or null once the limit is reached.
 */
package jp.quasatro.util;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;

/**
 * OkHttp3 関連のユーティリティ
 *
 */
public final class OkHttp3Util {

    public static final OkHttp3Util INSTANCE = new OkHttp3Util();

    private OkHttp3Util() {
    }

    /**
     * Executes synchronously on the calling thread and logs the status, content type, elapsed time
     * and connection-pool size.
     */
    private static final Response getResponse(OkHttpClient okHttpClient, String url) throws IOException {

        long tick_start = System.currentTimeMillis();

        final Request httpRequest = new Request.Builder()
                .method("GET", null)
                .url(url)
                .build();

        final Response res = okHttpClient.newCall(httpRequest).execute();

        MyLog.dWithElapsedTime("OkHttp3Util.getResponse : responseCode[" + res.code() + "], contentType["
                + res.header("content-type") + "], url[" + url + "] [{elapsed}ms] pool["
                + okHttpClient.connectionPool().connectionCount() + "]", tick_start);

        return res;
    }

    /**
     * 指定URLから HttpGet し、Response を得る。
     * リダイレクトへの自動追従対応版
     *
     *
     * @param okHttpClient [in] 接続オプションが格納された OkHttpClient
     * @param url          [in] URL
     * @return レスポンス(リダイレクト回数超過時は null)
     */
    public static final Response getUrlResponseWithRedirect(OkHttpClient okHttpClient, String url) throws IOException {
        Intrinsics.checkNotNullParameter(okHttpClient, "client");
        Intrinsics.checkNotNullParameter(url, "url");

        String currentUrl = url;

        // Both flags must be on for OkHttp to handle it; if either is off, this loop follows every
        // redirect itself.
        if (okHttpClient.followRedirects() && okHttpClient.followSslRedirects()) {
            // リダイレクトに関する部分は okHttp 側に丸投げしてよい
            MyLog.dd("follow by okhttp3[" + currentUrl + "]");
            return getResponse(okHttpClient, currentUrl);
        }

        int maxTries = 5;

        int redirectCount = 0;
        // The post-increment lets exactly five requests run (redirectCount 0 to 4) before giving
        // up.
        while (redirectCount++ < maxTries) {

            final Response res = getResponse(okHttpClient, currentUrl);

            switch (res.code()) {
                case HttpURLConnection.HTTP_MULT_CHOICE:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                // OkHttp3 では以下が来ることもあり、それらはリダイレクト処理扱いでよい
                case 307: // REDIRECTION
                case 308: // PermanentRedirect
                    // リダイレクトの場合はループする
                    currentUrl = res.header("Location");
                    // Each redirect response is closed before the next request so its connection
                    // goes back to the pool.
                    res.close();
                    MyLog.dd(" redirected location:[" + currentUrl + "]");
                    // A redirect without a Location header throws here instead of looping.
                    Intrinsics.checkNotNull(currentUrl);
                    // A relative Location such as "/next" is resolved against the URL of the
                    // request that produced it; if it cannot be resolved, the raw header value is
                    // requested as is.
                    final HttpUrl nextUrl = res.request().url().resolve(currentUrl);
                    if (nextUrl != null) {
                        currentUrl = nextUrl.toString();
                    }
                    break;

                default:
                    // The caller owns the returned Response and must close it.
                    return res;
            }
        }

        MyLog.dd("too many redirects");
        return null;
    }
}
