/*
 * Static helpers that present lists and iterables without building copies. enumerate pairs each
 * element with its position in a new list. mappedList returns a read-only List view whose reads
 * pass the underlying element through a Mapping each time. Iteration over that view goes through
 * MappedIterable, and subList builds another such view, so later changes to the source list show
 * through.
 */
package com.renlelia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CollectionUtils {
    private CollectionUtils() {}

    /**
     * Numbers the elements of from, starting at 0, in iteration order.
     */
    public static <T> List<Pair<Integer, T>> enumerate(final Iterable<T> from) {
        List<Pair<Integer, T>> result = new ArrayList<>();
        for (T element : from) {
            // The index is the list's size before the add, so [a, b] yields (0, a) then (1, b); an
            // empty iterable gives an empty list.
            result.add(new Pair<>(result.size(), element));
        }
        return result;
    }

    /**
     * size, isEmpty, get and iteration delegate to from on every call, so nothing is cached and
     * the mapping runs again on each read of the same index. Searches and every mutator throw
     * UnsupportedOperationException.
     */
    public static <F, T> List<T> mappedList(final List<F> from, final Mapping<F, T> mapping) {
		return new List<T>() {
			@Override
			public int size() {
				return from.size();
			}

			@Override
			public boolean isEmpty() {
				return from.isEmpty();
			}

			@Override
			public boolean contains(final Object o) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public Iterator<T> iterator() {
				return MappedIterable.from(from, mapping).iterator();
			}

			@Override
			public Object[] toArray() {
				// Passing an empty Object array makes the other toArray allocate one of exactly
				// size(); a size of 3 gives a fresh Object[3].
				return toArray(new Object[0]);
			}

			@Override
			public <X> X[] toArray(X[] a) {
				X[] result = a;
				// Only a too-short array is replaced, grown by Arrays.copyOf with a's component
				// type; a longer one is filled from index 0 and its slots past size() keep their
				// old contents.
				if (result.length < from.size()) {
					result = Arrays.copyOf(a, from.size());
				}
				int i = 0;
				for (F obj : from) {
					// The cast is unchecked, so a mapped value that does not fit the array's
					// component type fails here with ArrayStoreException.
					result[i++] = (X) mapping.map(obj);
				}
				return result;
			}

			@Override
			public boolean add(final T e) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public boolean remove(final Object o) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public boolean containsAll(final Collection<?> c) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public boolean addAll(final Collection<? extends T> c) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public boolean addAll(final int index, final Collection<? extends T> c) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public boolean removeAll(final Collection<?> c) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public boolean retainAll(final Collection<?> c) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public void clear() {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public T get(final int index) {
				// The mapping runs on every call, and index bounds are checked by from.get.
				return mapping.map(from.get(index));
			}

			@Override
			public T set(final int index, final T element) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public void add(final int index, final T element) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public T remove(final int index) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public int indexOf(final Object o) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public int lastIndexOf(final Object o) {
				throw new UnsupportedOperationException("MappedList.contains()");
			}

			@Override
			public ListIterator<T> listIterator() {
				return listIterator(0);
			}

			@Override
			public ListIterator<T> listIterator(final int index) {
				return new ListIterator<T>() {
					// Positions are those of the source list, so nextIndex and previousIndex pass
					// straight through, and index is checked by from.listIterator.
					private ListIterator<F> baseIterator = from.listIterator(index);
					@Override
					public boolean hasNext() {
						return baseIterator.hasNext();
					}

					@Override
					public T next() {
						return mapping.map(baseIterator.next());
					}

					@Override
					public boolean hasPrevious() {
						return baseIterator.hasPrevious();
					}

					@Override
					public T previous() {
						return mapping.map(baseIterator.previous());
					}

					@Override
					public int nextIndex() {
						return baseIterator.nextIndex();
					}

					@Override
					public int previousIndex() {
						return baseIterator.previousIndex();
					}

					@Override
					public void remove() {
						// Read-only: removal, replacement and insertion through the iterator are
						// all refused.
						throw new UnsupportedOperationException("MappedList.contains()");
					}

					@Override
					public void set(final T e) {
						throw new UnsupportedOperationException("MappedList.contains()");
					}

					@Override
					public void add(final T e) {
						throw new UnsupportedOperationException("MappedList.contains()");
					}
				};
			}

			@Override
			public List<T> subList(final int fromIndex, final int toIndex) {
				// The result is another mapped view over from.subList, so its bounds checks and
				// its view of later changes follow from's sublist.
				return mappedList(from.subList(fromIndex, toIndex), mapping);
			}
		};
    }
}
