/*
 * Every log call funnels into write, which prints to Logcat first and then appends to the file
 * only while sWriter is open. write, setContext and close are static synchronized and share the
 * class lock, so lines never interleave and the writer is never swapped mid-line. setContext must
 * run before anything reaches the file, and it may run again because it closes the previous writer
 * first.
 */
package jp.quasatro.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: Logcat under the tag TkConsts.LOG_NAME and, once setContext has run, the file
 * TkConsts.EXTERNAL_LOG_FILENAME in the app's files directory (the debug-log mail zips it).
 * d and dd print only in debug mode; i, w and e always. The doubled names (dd, ii, ww, ee) put the
 * caller's method name in front of the message. "{elapsed}" in a message becomes the milliseconds
 * since the given start time.
 */
public final class MyLog {
    public static final MyLog INSTANCE = new MyLog();

    private static final String ELAPSED = "{elapsed}";
    /**
     * Null until setContext opens the file, and null again after close or a failed open; while it
     * is null, write skips the file.
     */
    private static Writer sWriter;

    private MyLog() {
    }

    public static synchronized void setContext(Context context) {
        // Closing first means a second setContext doesn't leave the earlier writer open.
        close();
        File dir = StorageUtil.INSTANCE.getInternalStorageAppFilesDirectoryAsFile(context);
        if (dir == null) {
            return;
        }
        try {
            // The true argument appends, so entries from earlier runs are kept.
            sWriter = new FileWriter(new File(dir, TkConsts.EXTERNAL_LOG_FILENAME), true);
        } catch (IOException e) {
            // close has already set sWriter to null, so a failed open leaves file logging off.
            Log.e(TkConsts.LOG_NAME, "log file", e);
        }
    }

    public static synchronized void close() {
        IOUtil.INSTANCE.forceClose(sWriter);
        sWriter = null;
    }

    public String replaceElapsedTime$common_release(String message, long startTime) {
        // Each "{elapsed}" is replaced: "load took {elapsed} ms" with a start 1000 ms before now
        // gives "load took 1000 ms".
        return message.replace(ELAPSED, String.valueOf(System.currentTimeMillis() - startTime));
    }

    public String getCallerMethodName() {
        // The first frame outside MyLog and MyLogger is the caller, so a call to ii from a method
        // named load yields "load". If no such frame is found, the result is empty.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            String cls = element.getClassName();
            if (!cls.equals(MyLog.class.getName()) && !cls.equals(MyLogger.class.getName())) {
                return element.getMethodName();
            }
        }
        return "";
    }

    private static synchronized void write(int level, String message, Throwable th) {
        // String.valueOf turns a null message into the text "null" rather than failing.
        String text = String.valueOf(message);
        Log.println(level, TkConsts.LOG_NAME, th == null ? text : text + '\n' + Log.getStackTraceString(th));
        if (sWriter == null) {
            return;
        }
        try {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The level picks a letter: DEBUG 3 gives D, INFO 4 gives I, WARN 5 gives W and ERROR
            // 6 gives E. Values above 6 are capped at E, and 0 to 2 give V.
            sWriter.write(time + " " + "VVVDIWE".charAt(Math.min(level, 6)) + " " + text + "\n");
            if (th != null) {
                th.printStackTrace(new PrintWriter(sWriter));
            }
            // Flushing after each entry puts the line and any stack trace into the file right
            // away.
            sWriter.flush();
        } catch (IOException e) {
            // A failed file write is reported to Logcat only, and the writer stays open for later
            // lines.
            Log.e(TkConsts.LOG_NAME, "log file", e);
        }
    }

    private static String withCaller(String message) {
        return INSTANCE.getCallerMethodName() + " : " + message;
    }

    private static boolean elapsedShown() {
        // The elapsed-time debug variants also print on an emulator, unlike d and dd, which need
        // debug mode.
        return TkConfig.INSTANCE.getDebugMode() || TkUtil.INSTANCE.isEmulator();
    }

    public static void d(String message) {
        if (TkConfig.INSTANCE.getDebugMode()) {
            write(Log.DEBUG, message, null);
        }
    }

    public static void d(String message, Throwable th) {
        if (TkConfig.INSTANCE.getDebugMode()) {
            write(Log.DEBUG, message, th);
        }
    }

    public static void dd(String message) {
        if (TkConfig.INSTANCE.getDebugMode()) {
            write(Log.DEBUG, withCaller(message), null);
        }
    }

    public static void i(String message) {
        write(Log.INFO, message, null);
    }

    public static void ii(String message) {
        write(Log.INFO, withCaller(message), null);
    }

    public static void w(String message) {
        write(Log.WARN, message, null);
    }

    public static void w(Throwable th) {
        write(Log.WARN, String.valueOf(th), th);
    }

    public static void w(String message, Throwable th) {
        write(Log.WARN, message, th);
    }

    public static void ww(String message) {
        write(Log.WARN, withCaller(message), null);
    }

    public static void e(String message) {
        write(Log.ERROR, message, null);
    }

    public static void e(Throwable th) {
        write(Log.ERROR, String.valueOf(th), th);
    }

    public static void e(String message, Throwable th) {
        write(Log.ERROR, message, th);
    }

    public static void ee(String message) {
        write(Log.ERROR, withCaller(message), null);
    }

    public static void ee(Throwable th) {
        // The message comes from getMessage, which can be null and then shows as "null"; w and e
        // with a throwable use its toString instead.
        write(Log.ERROR, withCaller(String.valueOf(th.getMessage())), th);
    }

    public static void ee(String message, Throwable th) {
        write(Log.ERROR, withCaller(message), th);
    }

    public static void dWithElapsedTime(String message, long startTime) {
        if (elapsedShown()) {
            write(Log.DEBUG, INSTANCE.replaceElapsedTime$common_release(message, startTime), null);
        }
    }

    public static void ddWithElapsedTime(String message, long startTime) {
        if (elapsedShown()) {
            write(Log.DEBUG, withCaller(INSTANCE.replaceElapsedTime$common_release(message, startTime)), null);
        }
    }

    public static void iWithElapsedTime(String message, long startTime) {
        write(Log.INFO, INSTANCE.replaceElapsedTime$common_release(message, startTime), null);
    }

    public static void iiWithElapsedTime(String message, long startTime) {
        write(Log.INFO, withCaller(INSTANCE.replaceElapsedTime$common_release(message, startTime)), null);
    }

    public static void wWithElapsedTime(String message, long startTime) {
        write(Log.WARN, INSTANCE.replaceElapsedTime$common_release(message, startTime), null);
    }
}
