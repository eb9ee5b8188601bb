/*
 * A closed long range with value equality and "first..last" text. Any two empty ranges (first >
 * last) are equal, and all of them hash to -1. A non-empty range folds each 64-bit bound to an int
 * the same way Long.hashCode does.
 */
package app.range;

public final class LongRange extends LongProgression {
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LongRange) {
            long start = this.first;
            long end = this.last;
            // Both sides empty means equal regardless of bounds; otherwise both bounds must match.
            if (start > end) {
                LongRange other = (LongRange) obj;
                if (other.first > other.last) {
                    return true;
                }
            }
            LongRange range = (LongRange) obj;
            return start == range.first && end == range.last;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long start = this.first;
        long end = this.last;
        if (start > end) {
            return -1;
        }
        // For 1..3, each bound folds to itself, so the hash is 31*1+3 = 34.
        return (int) ((31 * (start ^ (start >>> 32))) + (end ^ (end >>> 32)));
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public LongRange(long start, long endInclusive) {
        super(start, endInclusive);
    }
}
