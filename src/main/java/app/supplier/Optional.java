/*
 * Abstract base for an optional reference: isPresent tells whether get has a value to return.
 */
package app.supplier;

import java.io.Serializable;

public abstract class Optional implements Serializable {
    public abstract boolean isPresent();

    public abstract Object get();
}
