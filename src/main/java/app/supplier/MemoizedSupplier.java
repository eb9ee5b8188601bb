/*
 * Wraps a delegate and caches the value from the first successful get, which later calls return.
 * Double-checked locking on the volatile initialized flag lets reads after setup skip the lock.
 */
package app.supplier;

import java.io.Serializable;

/**
 * Supplier implementing memoization of a delegate supplier.
 */
public final class MemoizedSupplier implements Supplier, Serializable {
    public final Supplier delegate;
    public transient volatile boolean initialized;
    /**
     * Both cache fields are transient, so a deserialized copy starts uninitialized and calls the
     * delegate again.
     */
    public transient Object value;

    public MemoizedSupplier(Supplier delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object get() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    // If delegate.get throws, initialized stays false and the next get retries.
                    Object t = delegate.get();
                    value = t;
                    // value is written before the volatile flag, so a thread that sees initialized
                    // as true also sees value.
                    initialized = true;
                    return t;
                }
            }
        }
        Object obj = value;
        return obj;
    }

    @Override
    public String toString() {
        Object str;
        if (initialized) {
            String str2 = String.valueOf(value);
            str = new StringBuilder(str2.length() + 25)
                    .append("<supplier that returned ")
                    .append(str2)
                    .append(">")
                    .toString();
        } else {
            str = delegate;
        }
        String str2 = String.valueOf(str);
        return new StringBuilder(str2.length() + 19)
                .append("Suppliers.memoize(")
                .append(str2)
                .append(")")
                .toString();
    }
}
