/*
 * Holds one process-wide debug flag, starting false, readable and writable directly or through
 * static accessors.
 */
package jp.quasatro.util;

public final class TkConfig {
    public static final TkConfig INSTANCE = new TkConfig();
    public static boolean debugMode;

    private TkConfig() {
    }

    public static final boolean getDebugMode() {
        return debugMode;
    }

    public static final void setDebugMode(boolean debugMode) {
        TkConfig.debugMode = debugMode;
    }
}
