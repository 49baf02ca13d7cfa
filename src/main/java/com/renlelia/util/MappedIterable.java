/*
 * Lazy Iterable that hands out the elements of a base Iterable after passing each through a
 * Mapping. Each iterator() call opens a new base iterator, and the mapping runs once per next(),
 * with no caching.
 */
package com.renlelia.util;

import java.util.Iterator;

public class MappedIterable<F, T> implements Iterable<T> {
	public static <F, T> MappedIterable<F, T> from(Iterable<F> base, Mapping<F, T> mapping) {
		return new MappedIterable<F, T>(base, mapping);
	}

	private Iterable<F> base;
	private Mapping<F, T> mapping;

	private MappedIterable(Iterable<F> base, Mapping<F, T> mapping) {
		this.base = base;
		this.mapping = mapping;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {

			private Iterator<F> baseIterator = base.iterator();

			@Override
			public boolean hasNext() {
				return baseIterator.hasNext();
			}

			@Override
			public T next() {
				return mapping.map(baseIterator.next());
			}
		};
	}
}
