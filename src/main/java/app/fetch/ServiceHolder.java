/*
 * Lazily creates one shared holder and, for each holder, an OkHttpClient built on first access.
 * The client gets millisecond timeouts of 3 s connect, 10 s read and 15 s write, retries on
 * connection failure, and uses UrlUtil.serverSetting as an interceptor.
 */
package app.fetch;

import java.util.concurrent.TimeUnit;

import app.connection.UrlUtil;
import jp.quasatro.util.MyLog;
import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

public final class ServiceHolder {
    public static final Lazy<ServiceHolder> lazyDefault = LazyKt.lazy(ServiceHolder::new);
    public final Lazy<OkHttpClient> lazyWorker = LazyKt.lazy(() -> {
        MyLog.ii("setup");
        return new OkHttpClient.Builder()
                .connectTimeout(3000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(UrlUtil.serverSetting)
                .build();
    });
}
