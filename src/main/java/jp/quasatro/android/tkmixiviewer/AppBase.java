/*
 * Application subclass that wires process-wide helpers to itself, logs startup timing and exposes
 * a LazyHolder resolved through Koin. The holder is resolved on the first
 * getProvideActivityProvider() call, and SYNCHRONIZED mode makes concurrent first calls share one
 * lookup. onCreate() stores the application in the helpers, and onTerminate() closes the log and
 * clears the shared context.
 */
package jp.quasatro.android.tkmixiviewer;

import contract.ActivityProviderOwner;
import contract.LazyHolder;

import android.app.Application;
import android.os.Process;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StorageUtil;

public class AppBase extends Application implements ActivityProviderOwner {


    /**
     * 計測対象期間の開始時刻
     */
    private static long sStartedAt = System.currentTimeMillis();

    private final Lazy provideActivityProvider$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new AppBase$special$$inlined$inject$default$1(this, null, null));

    @Override
    public LazyHolder getProvideActivityProvider() {
        return (LazyHolder) this.provideActivityProvider$delegate.getValue();
    }

    @Override
    public void onCreate() {
        // The helpers receive the application before super.onCreate() runs, so they are already
        // set when it does.
        StorageUtil.setEXTERNAL_FILE_DIRNAME("TkMixiViewer");
        MyContext.INSTANCE.setContext(this);
        MyLog.setContext(this);
        IOUtil.INSTANCE.setContext(this);

        super.onCreate();

        MyLog.i("App.onCreate");

        // sStartedAt starts at class load, so elapsed spans class load to this point; for example,
        // loaded at 1000 and reaching here at 1350 gives 350 ms. The field is then reset to now as
        // the base for the logged call.
        final long elapsed = System.currentTimeMillis() - sStartedAt;
        sStartedAt = System.currentTimeMillis();
        MyLog.iWithElapsedTime("startupseq[{elapsed}ms][" + elapsed + "ms] App#onCreate() start [" + Process.myPid() + "]", sStartedAt);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        MyLog.d("onTerminate");

        MyLog.close();
        // Cleared only after the log is closed.
        MyContext.INSTANCE.setContext(null);
    }

//region Companion
public static final class Companion {
    /**
     * Companion accessors read and write the same static sStartedAt that AppBase uses.
     */
    public final long getSStartedAt() {
        return AppBase.sStartedAt;
    }

    public final void setSStartedAt(long j) {
        AppBase.sStartedAt = j;
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    private Companion() {
    }
}

public static final Companion Companion = new Companion(null);
//endregion Companion
}
