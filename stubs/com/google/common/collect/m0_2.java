/*
 * Stand-in for Guava's immutable list, under the minified name that BillingHelper calls: it hands
 * on to Guava's own ImmutableList.
 */
package com.google.common.collect;

import java.util.Collection;
import java.util.List;

public final class m0_2<E> extends ForwardingList<E> {
    private final ImmutableList<E> items;

    private m0_2(ImmutableList<E> items) {
        this.items = items;
    }

    /** A list of one element. */
    public static <E> m0_2<E> r(E element) {
        return new m0_2<>(ImmutableList.of(element));
    }

    /** A copy of a collection. */
    public static <E> m0_2<E> m(Collection<? extends E> elements) {
        return new m0_2<>(ImmutableList.copyOf(elements));
    }

    @Override
    protected List<E> delegate() {
        return items;
    }
}
