/*
 * Times the stages of a job with System.nanoTime. reset seeds a "start" entry, add appends a
 * labelled tick, and dump reports each gap between consecutive ticks plus the total from first to
 * last, returning the text and writing it to the debug log. While disabled, nothing is recorded
 * and dump returns an empty string.
 */
package jp.quasatro.util;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * 各工程にかかった時間をチェックするロガー
 */
public final class SplitTimeLogger {

    private final ArrayList<Long> ticks = new ArrayList<>(100);
    private final ArrayList<String> messages = new ArrayList<>(100);
    /**
     * mEnabled only becomes true through reset(true), which seeds both lists, so while enabled
     * they hold at least the start entry.
     */
    private boolean mEnabled;

    public SplitTimeLogger() {
        // By default the logger is on only in debug mode.
        reset(TkConfig.INSTANCE.getDebugMode());
    }

    /**
     * @param enabled このロガーを有効にする場合は true
     */
    public SplitTimeLogger(boolean enabled) {
        reset(enabled);
    }

    public final void add(String msg) {
        Intrinsics.checkNotNullParameter(msg, "text");
        if (!this.mEnabled) {
            return;
        }

        // The two lists grow together, so index i pairs a tick with its label.
        this.ticks.add(System.nanoTime());
        this.messages.add(msg);
    }

    /**
     * @param description description of this timer
     * @return stats, also written to the debug log
     */
    public final String dump(String description) {
        if (!this.mEnabled) {
            return "";
        }

        StringBuilder sb = new StringBuilder((description != null) ? description : "");
        // Starting at 1 reports each step as the gap from the previous tick, labelled with the
        // message of the step that ended it.
        for (int i = 1; i < this.ticks.size(); ++i) {
            long tickI = this.ticks.get(i);
            Object previous = this.ticks.get(i-1);
            Intrinsics.checkNotNullExpressionValue(previous, "get(...)");
            long diffNano = tickI - ((Number) previous).longValue();

            sb.append("\n[").append(nano2ms(diffNano)).append("ms] ").append(this.messages.get(i));
        }

        ArrayList<Long> arrayList = this.ticks;
        // With only the start entry, the loop adds nothing and the total is "all = [0.000ms]".
        long tickAllLast = arrayList.get(arrayList.size() - 1);
        Object obj = this.ticks.get(0);
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        long diffAll = tickAllLast - ((Number) obj).longValue();
        sb.append("\nall = [").append(nano2ms(diffAll)).append("ms]");

        String ret = sb.toString();
        MyLog.d(ret);

        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    private String nano2ms(long diffNano) {
        // Example: 1,234,567,890 ns gives 1,234,567 µs, then 1234 ms with remainder 567, printed
        // as "1234.567"; a remainder of 5 is padded to "1234.005".
        long diffMicro = diffNano / 1000;
        long diffMilli = diffMicro / 1000;
        long diffMicroRemain = diffMicro % 1000;
        if (diffMicroRemain < 10) {
            return diffMilli + ".00" + diffMicroRemain;
        } else if (diffMicroRemain < 100) {
            return diffMilli + ".0" + diffMicroRemain;
        } else {
            return diffMilli + "." + diffMicroRemain;
        }
    }

    public final void reset(boolean isTimerOn) {
        this.mEnabled = isTimerOn;
        // reset(false) leaves old entries in place, but add and dump ignore them while disabled.
        if (this.mEnabled) {
            this.ticks.clear();
            this.ticks.add(System.nanoTime());
            this.messages.clear();
            this.messages.add("start");
        }
    }
}
