package app.supplier;

import java.util.Objects;

/**
 * Thread safe supplier which memoizes the value returned by a delegate supplier.
 */
public final class ThreadSafeMemoizedSupplier implements Supplier {

    public volatile Supplier delegate;
    public volatile boolean initialized;
    // "value" does not need to be volatile; visibility piggy-backs
    // on volatile read of "initialized".
    public Object value;

    @Override
    public Object get() {
        // A 2-field variant of Double Checked Locking.
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    Supplier t1 = delegate;
                    // delegate can be null here only if it was never set; requireNonNull then
                    // throws.
                    Object t = Objects.requireNonNull(t1).get();
                    value = t;
                    // Set before delegate is cleared; toString treats a null delegate as meaning
                    // the value is ready.
                    initialized = true;
                    // Release the delegate to GC.
                    delegate = null;
                    return t;
                }
            }
        }
        return value;
    }

    @Override
    public String toString() {
        // Read once into a local because get may clear the field concurrently.
        Supplier supplier = delegate;
        Object less = supplier;
        if (supplier == null) {
            String str = String.valueOf(value);
            less = new StringBuilder(25 + str.length())
                    .append("<supplier that returned ")
                    .append(str)
                    .append(">")
                    .toString();
        }
        String str2 = String.valueOf(less);
        return new StringBuilder(19 + str2.length())
                .append("Suppliers.memoize(")
                .append(str2)
                .append(")")
                .toString();
    }
}
