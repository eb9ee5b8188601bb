/*
 * Checked exception that only wraps another throwable as its cause.
 */
package jp.quasatro.util;

public final class TkUtilException extends Exception {
    public TkUtilException(Throwable cause) {
        super(cause);
    }
}
