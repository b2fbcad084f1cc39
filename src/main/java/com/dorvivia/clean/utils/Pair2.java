package com.dorvivia.clean.utils;

public final class Pair2<F, S> {
    public F first;
    public S second;

    /**
     * Both values must be non-null for equals and hashCode to work.
     */
    public Pair2(F paramF, S paramS) {
        this.first = paramF;
        this.second = paramS;
    }

    public Pair2() {
    }

    @Override
    public final boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof Pair2)) {
            return false;
        }
        Pair2 localPair2;
        try {
            localPair2 = (Pair2) paramObject;
        } catch (ClassCastException localClassCastException) {
            return false;
        }
        // A null first or second on this pair throws NullPointerException here.
        return this.first.equals(localPair2.first) && this.second.equals(localPair2.second);
    }

    @Override
    public final int hashCode() {
        // 527 is 17 * 31, giving 31 * (31 * 17 + h(first)) + h(second); equal pairs hash equally.
        return 31 * (527 + this.first.hashCode()) + this.second.hashCode();
    }
}
