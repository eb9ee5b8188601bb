package tkmv;

import app.net.ResultCallback;

import android.content.Context;

import i4.b_2;

import jp.quasatro.android.tkmixiviewer.AppBase;
import jp.quasatro.util.MyLog;

import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;

/**
 * 本アプリケーション向けにカスタマイズされたアプリケーション。
 */
public final class App extends AppBase {
    /**
     * Only calls through; the base class does all the work.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

            // Koinを初期化する
            ResultCallback appDeclaration = new ResultCallback(9, this);
            // The lock keeps the check and the write of GlobalContext.b together, so a second
            // start throws instead of replacing the running container.
            synchronized (GlobalContext.a) {
                KoinApplication koinApplication = new KoinApplication();
                if (GlobalContext.b != null) {
                    throw new b_2("A Koin Application has already been started", 2);
                }
                GlobalContext.b = koinApplication.a;
                // The global slot is filled before the declaration runs. If the declaration
                // throws, the slot stays set and a later start fails.
                appDeclaration.invoke(koinApplication);
                koinApplication.a.f();
            }

            //  「アプリ起動」→「起動完了」の時間計測
            long start_time = AppBase.Companion.getSStartedAt();
            MyLog.iWithElapsedTime(
                    "startupseq[{elapsed}ms] App#onCreate() done", start_time);
    }

}
