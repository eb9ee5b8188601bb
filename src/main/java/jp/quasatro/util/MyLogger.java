/*
 * Wraps MyLog so every message starts with a fixed per-instance prefix. The single-letter methods
 * log at their level, and the doubled-letter ones also insert the caller method name that MyLog
 * reports. The WithElapsedTime variants pass the message and a start time to
 * MyLog.replaceElapsedTime before logging. Debug output is gated by TkConfig's debug mode, and
 * some elapsed-time variants also log on an emulator. Every parameter check rejects null before
 * anything is logged.
 */
package jp.quasatro.util;

import util.HtmlBuilder;

import kotlin.jvm.internal.Intrinsics;

/**
 * ログ用ヘルパークラス
 *
 * <br>
 *
 * このクラスは MyLog とセットで利用する
 *
 */
public final class MyLogger {

    /**
     * Concatenated directly in front of each message with no separator, so any separator must be
     * part of the prefix itself.
     */
    private final String logPrefix;

    public MyLogger(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    public final String getLogPrefix() {
        return this.logPrefix;
    }

    /**
     * Logs when debug mode is on or when running on an emulator, whereas plain d logs only in
     * debug mode.
     */
    public final void dWithElapsedTime(String message, long startTime) {
        Intrinsics.checkNotNullParameter(message, "s");

        if (TkConfig.INSTANCE.getDebugMode() || TkUtil.INSTANCE.isEmulator()) {
            MyLog.d(logPrefix + MyLog.INSTANCE.replaceElapsedTime$common_release(message, startTime));
        }
    }

    /**
     * Info, warning and error variants log regardless of debug mode.
     */
    public final void iWithElapsedTime(String message, long startTime) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog.i(logPrefix + MyLog.INSTANCE.replaceElapsedTime$common_release(message, startTime));
    }

    public final void w(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "th");

        // With a throwable only, the prefix alone is the log text.
        MyLog.w(logPrefix, throwable);
    }

    public final void wWithElapsedTime(String message, long startTime) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog.w(logPrefix + MyLog.INSTANCE.replaceElapsedTime$common_release(message, startTime));
    }

    public final void e(String message, Throwable throwable) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog.e(logPrefix + message, throwable);
    }

    public final void e(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "th");

        MyLog.e(logPrefix, throwable);
    }

    /**
     * Skipped entirely unless debug mode is on; the emulator does not enable it.
     */
    public final void d(String message) {
        Intrinsics.checkNotNullParameter(message, "s");

        if (TkConfig.INSTANCE.getDebugMode()) {
            MyLog.d( logPrefix + message);
        }
    }

    public final void i(String message) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog.i(logPrefix + message);
    }

    public final void w(String message) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog.w(logPrefix + message);
    }

    public final void e(String message) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog.e(logPrefix + message);
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void dd(String message) {
        Intrinsics.checkNotNullParameter(message, "s");
        if (TkConfig.INSTANCE.getDebugMode()) {
            MyLog log = MyLog.INSTANCE;
            // The caller name comes from MyLog.getCallerMethodName, called from inside this
            // method.
            MyLog.d(logPrefix + log.getCallerMethodName() + " : " + message);
        }
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void ee(String message) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog log = MyLog.INSTANCE;
        MyLog.e(logPrefix + log.getCallerMethodName() + " : " + message);
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void dd(String pre, String message) {
        Intrinsics.checkNotNullParameter(pre, "pre");
        Intrinsics.checkNotNullParameter(message, "s");

        if (TkConfig.INSTANCE.getDebugMode()) {
            MyLog log = MyLog.INSTANCE;
            // pre is placed before the prefix, giving pre + prefix + caller + " : " + message.
            MyLog.d(HtmlBuilder.start(pre).append(logPrefix).append(log.getCallerMethodName()).append(" : ").append(message).toString());
        }
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void ddWithElapsedTime(String message, long startTime) {
        Intrinsics.checkNotNullParameter(message, "s");

        // Same gating as dWithElapsedTime: debug mode or emulator.
        if (TkConfig.INSTANCE.getDebugMode() || TkUtil.INSTANCE.isEmulator()) {
            MyLog log = MyLog.INSTANCE;
            MyLog.d(logPrefix + log.getCallerMethodName() + " : " + log.replaceElapsedTime$common_release(message, startTime));
        }
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void ddWithElapsedTime(String pre, String message, long startTime) {
        Intrinsics.checkNotNullParameter(pre, "pre");
        Intrinsics.checkNotNullParameter(message, "s");

        if (TkConfig.INSTANCE.getDebugMode() || TkUtil.INSTANCE.isEmulator()) {
            MyLog log = MyLog.INSTANCE;
            MyLog.d(HtmlBuilder.start(pre).append(logPrefix).append(log.getCallerMethodName()).append(" : ").append(log.replaceElapsedTime$common_release(message, startTime)).toString());
        }
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void ee(String message, Throwable e) {
        Intrinsics.checkNotNullParameter(message, "s");
        Intrinsics.checkNotNullParameter(e, "th");

        MyLog log = MyLog.INSTANCE;
        MyLog.e(logPrefix + log.getCallerMethodName() + " : " + message, e);
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void ee(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "th");

        MyLog log = MyLog.INSTANCE;
        // The message text is e.getMessage(); if that is null, string concatenation writes "null".
        MyLog.e(logPrefix + log.getCallerMethodName() + " : " + e.getMessage(), e);
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void ww(String message) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog log = MyLog.INSTANCE;
        MyLog.w(logPrefix + log.getCallerMethodName() + " : " + message);
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void ii(String message) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog log = MyLog.INSTANCE;
        MyLog.i(logPrefix + log.getCallerMethodName() + " : " + message);
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void wwWithElapsedTime(String message, long startTime) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog log = MyLog.INSTANCE;
        MyLog.w(logPrefix + log.getCallerMethodName() + " : " + log.replaceElapsedTime$common_release(message, startTime));
    }

    /**
     * ログに Caller のメソッド名付きで出力する
     */
    public final void iiWithElapsedTime(String message, long startTime) {
        Intrinsics.checkNotNullParameter(message, "s");

        MyLog log = MyLog.INSTANCE;
        MyLog.i(logPrefix + log.getCallerMethodName() + " : " + log.replaceElapsedTime$common_release(message, startTime));
    }
}
