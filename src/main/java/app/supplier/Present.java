package app.supplier;

/**
 * Implementation of an {@link Optional} containing a reference.
 */
public final class Present extends Optional {
    public final Object reference;

    public Present(Object reference) {
        this.reference = reference;
    }

    @Override
    public Object get() {
        return reference;
    }

    @Override
    public boolean isPresent() {
        // Present always holds a value, so this is always true.
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Present) {
            Present other = (Present) obj;
            // Calls reference.equals, so a null reference throws NullPointerException; hashCode
            // does the same.
            return reference.equals(other.reference);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0x598df91c + reference.hashCode();
    }

    @Override
    public String toString() {
        return "Optional.of(" + reference + ")";
    }

}
