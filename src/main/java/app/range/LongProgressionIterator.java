/*
 * Iterates a long progression from first to last inclusive, in increments of step. It uses the
 * same end test as IntProgressionIterator, but nextValue returns a boxed Long directly. remove
 * always throws, because the sequence is read-only.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

import s3.KMappedMarker;

public final class LongProgressionIterator implements Iterator, KMappedMarker {
    public final long end;
    public boolean hasMore;
    public long next;
    public final long step;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        boolean nonEmpty = true;
        // A positive step is empty when first > last, and a non-positive step is empty when first
        // < last. In an empty one, next starts at last and hasMore is false.
        if (step <= 0 ? first < last : first > last) {
            nonEmpty = false;
        }
        this.hasMore = nonEmpty;
        this.next = !nonEmpty ? last : first;
    }

    public final Object nextValue() {
        long j = this.next;
        // Equality with end ends the iteration without stepping past it, which avoids overflow at
        // Long.MAX_VALUE. It requires last to be reachable from first in whole steps.
        if (j != this.end) {
            this.next = this.step + j;
        } else if (this.hasMore) {
            this.hasMore = false;
        } else {
            throw new NoSuchElementException();
        }
        return Long.valueOf(j);
    }

    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override // java.util.Iterator
    public final Object next() {
        return nextValue();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throwReadOnly();
        throw null;
    }
}
