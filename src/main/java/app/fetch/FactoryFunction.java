/*
 * Builds one of two networking objects, chosen by index. defaultInstance yields a new
 * ServiceHolder, while tunedInstance logs and yields a ShareClient with fixed timeouts, retry and
 * caching. Each call to invoke creates a new object.
 */
package app.fetch;

import java.util.concurrent.TimeUnit;

import eventshare.ShareClient;
import eventshare.ShareConfigBuilder;
import intrinsics.Intrinsics;
import jp.quasatro.util.MyLog;
import timeutil.TimeUtils;
import functions.Function0;
import r3.LambdaBase;

public final class FactoryFunction extends LambdaBase implements Function0 {
    public static final FactoryFunction defaultInstance = new FactoryFunction(0);
    public static final FactoryFunction tunedInstance = new FactoryFunction(1);
    public final int index;

    public FactoryFunction(int index) {
        super(0);
        this.index = index;
    }

    @Override
    public Object invoke() {
        // Any non-zero index takes the tuned path; only 0 returns a ServiceHolder.
        if (index != 0) {
            MyLog.ii("setup");

            ShareConfigBuilder config = new ShareConfigBuilder();
            TimeUnit unit = TimeUnit.MILLISECONDS;
            Intrinsics.checkNotNullParameter(unit, "unit");
            // Timeouts are in milliseconds: 3 s to connect, 10 s to read and 15 s to write, the
            // same values ServiceHolder uses.
            config.connectTimeout = TimeUtils.convert(3000L, unit);
            config.readTimeout = TimeUtils.convert(10000L, unit);
            config.writeTimeout = TimeUtils.convert(15000L, unit);
            config.retryOnFailure = true;
            config.cacheEnabled = true;
            return new ShareClient(config);
        }

        return new ServiceHolder();
    }
}
