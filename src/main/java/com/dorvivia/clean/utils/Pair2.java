/*
 * Mutable pair with public fields; equals compares both fields with equals(), and hashCode
 * combines their hashes.
 */
package com.dorvivia.clean.utils;

public final class Pair2<F, S> {
    public F first;
    public S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public Pair2() {
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Pair2)) {
            return false;
        }
        Pair2 pair;
        try {
            pair = (Pair2) other;
        } catch (ClassCastException e) {
            return false;
        }
        return this.first.equals(pair.first) && this.second.equals(pair.second);
    }

    @Override
    public final int hashCode() {
        // Field hashes 1 and 2 give 31 * (527 + 1) + 2 = 16370. Equal pairs have equal field
        // hashes, so they hash alike.
        return 31 * (527 + this.first.hashCode()) + this.second.hashCode();
    }
}
