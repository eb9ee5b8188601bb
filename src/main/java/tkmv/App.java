/*
 * Application class that, after AppBase's own onCreate has run, starts Koin with Android logging
 * at INFO, this application as its context and two module sets, then logs how long startup took.
 */
package tkmv;

import android.content.Context;

import app.viewer.AdModules;

import jp.quasatro.android.tkmixiviewer.AppBase;
import jp.quasatro.android.tkmixiviewer.di.KoinModule;
import jp.quasatro.util.MyLog;

import kotlin.Unit;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.core.logger.Level;

/**
 * 本アプリケーション向けにカスタマイズされたアプリケーション。
 */
public final class App extends AppBase {
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

            // Koinを初期化する
            DefaultContextExtKt.startKoin(koinApplication -> {
                KoinExtKt.androidLogger(koinApplication, Level.INFO);
                KoinExtKt.androidContext(koinApplication, this);
                koinApplication.modules(KoinModule.INSTANCE.getModule(), AdModules.adModule);
                return Unit.INSTANCE;
            });

            //  「アプリ起動」→「起動完了」の時間計測
            long start_time = AppBase.Companion.getSStartedAt();
            // The start time comes from AppBase's recorded start, so the logged figure covers
            // startup up to the end of this method.
            MyLog.iWithElapsedTime(
                    "startupseq[{elapsed}ms] App#onCreate() done", start_time);
    }

}
