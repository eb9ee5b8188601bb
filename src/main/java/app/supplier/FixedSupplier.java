/*
 * A supplier that returns the object given at construction on every call to get. equals compares
 * the held objects with TaskUtils.equal, and hashCode hashes a one-element array, so a null
 * instance hashes to 31. toString shows Suppliers.ofInstance(value).
 */
package app.supplier;

import java.io.Serializable;
import java.util.Arrays;

import tasks.TaskUtils;

public final class FixedSupplier implements Supplier, Serializable {
    public final Object instance;

    public FixedSupplier(Object instance) {
        this.instance = instance;
    }

    public boolean equals(Object obj) {
        if ((obj instanceof FixedSupplier)) {
            FixedSupplier other = (FixedSupplier) obj;
            return TaskUtils.equal(instance, other.instance);
        }
        return false;
    }

    @Override
    public Object get() {
        return instance;
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{instance});
    }

    @Override
    public String toString() {
        String str = String.valueOf(instance);
        // 22 is the length of the literal text around str, so the builder is sized exactly.
        return new StringBuilder(22 + str.length())
                .append("Suppliers.ofInstance(")
                .append(str)
                .append(")")
                .toString();
    }

}
