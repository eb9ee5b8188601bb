/*
 * Iterates an int progression from first to last inclusive, in increments of step. The constructor
 * decides up front whether anything will be produced. nextInt returns the current value and
 * advances until it reaches end, then clears hasMore. next boxes the value. remove always throws,
 * because the sequence is read-only.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

import s3.KMappedMarker;

public final class IntProgressionIterator implements Iterator, KMappedMarker {
    public final int end;
    public boolean hasMore;
    public int next;
    public final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean nonEmpty = true;
        // A positive step is empty when first > last, and a non-positive step is empty when first
        // < last. For example, (5, 1, 1) is empty and next starts at last.
        if (step <= 0 ? first < last : first > last) {
            nonEmpty = false;
        }
        this.hasMore = nonEmpty;
        this.next = !nonEmpty ? last : first;
    }

    public final Object nextObject() {
        return Integer.valueOf(nextInt());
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
        return nextObject();
    }

    public final int nextInt() {
        int i = this.next;
        // Stops by equality with end rather than by comparison. Iteration therefore never adds a
        // step past end, and a range ending at Integer.MAX_VALUE cannot overflow. This needs last
        // to be first plus a whole number of steps. For (1, 3, 1), it yields 1, 2, 3, clearing
        // hasMore at 3.
        if (i != this.end) {
            this.next = this.step + i;
        } else if (this.hasMore) {
            this.hasMore = false;
        } else {
            throw new NoSuchElementException();
        }
        return i;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throwReadOnly();
        throw null;
    }
}
