/*
 * Both bounds are non-null and lower never exceeds upper; the constructor checks this, so every
 * instance keeps it, intersection results included. Ordering uses compareTo, while equals and
 * hashCode use the bounds' own equals and hashCode.
 */
package com.dalnorix.kork.utils;

/**
 * An immutable closed range [lower, upper], as android.util.Range on API levels below 21.
 */
public final class Range<T extends Comparable<? super T>> {
    private final T lower;
    private final T upper;

    public Range(T lower, T upper) {
        if (lower == null || upper == null) {
            throw new NullPointerException("lower and upper must not be null");
        }
        // Equal bounds are allowed, e.g. [3, 3] contains only 3.
        if (lower.compareTo(upper) > 0) {
            throw new IllegalArgumentException("lower must be less than or equal to upper");
        }
        this.lower = lower;
        this.upper = upper;
    }

    public static <T extends Comparable<? super T>> Range<T> create(T lower, T upper) {
        return new Range<T>(lower, upper);
    }

    public T getLower() {
        return lower;
    }

    public T getUpper() {
        return upper;
    }

    public boolean contains(T value) {
        // Both ends are inclusive; a null value throws NullPointerException.
        return value.compareTo(lower) >= 0 && value.compareTo(upper) <= 0;
    }

    /**
     * The largest range within both; throws IllegalArgumentException when they are disjoint.
     */
    public Range<T> intersect(Range<T> range) {
        // Takes the larger lower and the smaller upper: [1, 5] with [3, 8] gives [3, 5], while [1,
        // 2] with [4, 6] gives lower 4 and upper 2, which the constructor rejects.
        T newLower = lower.compareTo(range.lower) >= 0 ? lower : range.lower;
        T newUpper = upper.compareTo(range.upper) <= 0 ? upper : range.upper;
        return create(newLower, newUpper);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Range)) {
            return false;
        }
        Range<?> other = (Range<?>) obj;
        return lower.equals(other.lower) && upper.equals(other.upper);
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it uses the same two bounds.
        return 31 * lower.hashCode() + upper.hashCode();
    }

    @Override
    public String toString() {
        return "[" + lower + ", " + upper + "]";
    }
}
