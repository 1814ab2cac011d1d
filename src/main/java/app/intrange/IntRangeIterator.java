/*
 * Iterates integers from first toward last by a positive or negative step, ending after a value
 * equal to last is returned.
 */
package app.intrange;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator {
    public final int last;
    public boolean next;
    public int nextValue;
    public final int step;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        // With no elements, nextValue is set to last and next to false, so the first nextInt
        // throws.
        boolean hasElements = step > 0 ? first <= last : first >= last;
        this.next = hasElements;
        this.nextValue = hasElements ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return this.next;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    public final int nextInt() {
        int value = this.nextValue;
        // Iteration ends only on an exact match with last; e.g. first 1, last 7, step 3 yields 1,
        // 4, 7.
        if (value == this.last) {
            if (!this.next) {
                throw new NoSuchElementException();
            }
            this.next = false;
        } else {
            this.nextValue = this.nextValue + this.step;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
