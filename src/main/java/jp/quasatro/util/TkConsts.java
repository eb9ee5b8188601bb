/*
 * Holds shared constants: the default storage directory name, log file name, log tag, and default
 * icon color and size.
 */
package jp.quasatro.util;

public final class TkConsts {
    public static final String EXTERNAL_FILE_DIRNAME = "TkMixiViewer";
    public static final String EXTERNAL_LOG_FILENAME = "log.txt";
    public static final TkConsts INSTANCE = new TkConsts();
    public static final int ICON_DEFAULT_COLOR = -7303024;
    public static final int DEFAULT_ICON_SIZE_DIP = 32;
    public static final String LOG_NAME = "TkMV";

    private TkConsts() {
    }
}
