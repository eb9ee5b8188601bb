/*
 * A closed int range on top of IntProgression, with bound-only containment, value equality and
 * "first..last" text. Any two empty ranges are equal whatever their bounds, and hashCode returns
 * -1 for every empty range to stay consistent with that.
 */
package app.range;

public final class IntRange extends IntProgression {
    /**
     * first > last, so this range is empty.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    public final boolean contains(int i) {
        // Checks the bounds only; the step is not consulted.
        return this.first <= i && i <= this.last;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Bounds are compared only when at least one side is non-empty, so 5..1 equals 1..0.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                if (this.first != intRange.first || this.last != intRange.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 1..3 hashes to 1*31+3 = 34.
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    public final String toString() {
        return this.first + ".." + this.last;
    }
}
