/*
 * Pairs an element with the time it was stamped, for use as a map key whose equality and hash
 * depend only on the element.
 */
package com.cloud.collection;

import java.util.Objects;

class TimestampedItem<E> {
    final E e;
    final long timestamp;

    TimestampedItem(E e, long timestamp) {
        this.e = e;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimestampedItem that = (TimestampedItem) o;
        // Ignoring the timestamp lets a freshly stamped wrapper find the stored one.
        return Objects.equals(e, that.e);
    }

    @Override
    public int hashCode() {
        return Objects.hash(e);
    }

    @Override
    public String toString() {
        return "Item{" +
                "e=" + e +
                ", timestamp=" + timestamp +
                '}';
    }

}
