/*
 * A progression of longs whose step is always 1. The constructor stores first, adjusts last onto
 * the step grid when start < endInclusive, and fixes step at 1. iterator() returns a fresh
 * LongProgressionIterator over those three values on each call.
 */
package app.range;

import java.util.Iterator;

import s3.KMappedMarker;

public abstract class LongProgression implements Iterable, KMappedMarker {
    public final long first;
    public final long last;
    public final long step;

    public LongProgression(long start, long endInclusive) {
        this.first = start;
        if (start < endInclusive) {
            // Align the last element to the step (which is always 1 here)
            long endMod = endInclusive % 1;
            long endRem = endMod < 0 ? endMod + 1 : endMod;
            long startRem = start % 1;
            if (startRem < 0) {
                startRem++;
            }
            // With step 1, every remainder mod 1 is 0, so diff is 0 and last stays endInclusive;
            // for example, 2..7 keeps last at 7.
            long diff = (endRem - startRem) % 1;
            endInclusive -= diff < 0 ? diff + 1 : diff;
        }
        this.last = endInclusive;
        this.step = 1;
    }

    /**
     * Each call starts a new, independent pass.
     */
    public final Iterator iterator() {
        return new LongProgressionIterator(this.first, this.last, this.step);
    }
}
