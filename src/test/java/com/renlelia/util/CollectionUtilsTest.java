/*
 * Tests CollectionUtils.mappedList and MappedIterable. Both apply a Mapping to the source's
 * elements when read rather than copying them. The list view supports size, indexed get, subList,
 * toArray and list iterators, but rejects changes and contains with UnsupportedOperationException.
 */
package com.renlelia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;

public class CollectionUtilsTest {

    /**
     * Turns 3 into v3; every test here uses it.
     */
    private static final Mapping<Integer, String> PREFIX = new Mapping<Integer, String>() {
        @Override
        public String map(Integer x) {
            return "v" + x;
        }
    };

    @Test
    public void mappedListIsALazyView() {
        List<Integer> from = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        List<String> mapped = CollectionUtils.mappedList(from, PREFIX);
        // The element is added after the view is made. Size 5 and v5 then show that the view reads
        // the source on each access.
        from.add(5);

        assertEquals(5, mapped.size());
        assertEquals("v5", mapped.get(4));
        assertEquals(Arrays.asList("v1", "v2", "v3", "v4", "v5"), new ArrayList<>(mapped));
        // subList(1, 3) covers indexes 1 and 2, which map to v2 and v3.
        assertEquals(Arrays.asList("v2", "v3"), new ArrayList<>(mapped.subList(1, 3)));
        assertArrayEquals(new Object[] { "v1", "v2", "v3", "v4", "v5" }, mapped.toArray());
        assertArrayEquals(new String[] { "v1", "v2", "v3", "v4", "v5" }, mapped.toArray(new String[0]));
    }

    @Test
    public void listIteratorStartsAtIndex() {
        // The cursor starts before index 2. next returns element 3 as v3, and the first previous
        // returns the same v3 again, as ListIterator cursors do.
        ListIterator<String> it = CollectionUtils.mappedList(Arrays.asList(1, 2, 3, 4), PREFIX).listIterator(2);

        assertEquals(2, it.nextIndex());
        assertEquals("v3", it.next());
        assertEquals("v3", it.previous());
        assertEquals("v2", it.previous());
    }

    @Test
    public void mappedListCannotBeChangedOrSearched() {
        List<String> mapped = CollectionUtils.mappedList(Arrays.asList(1, 2), PREFIX);
        for (Runnable call : Arrays.<Runnable>asList(
                () -> mapped.add("v3"),
                () -> mapped.set(0, "v0"),
                () -> mapped.contains("v1"),
                () -> mapped.listIterator().remove())) {
            try {
                call.run();
                // The AssertionError from fail is not caught, so the first call that does not
                // throw ends the test.
                fail("expected UnsupportedOperationException");
            } catch (UnsupportedOperationException e) {
                // expected
            }
        }
    }

    @Test
    public void mappedIterableStartsAFreshPassEachTime() {
        // Each iterator() call starts over from the source, so a partly used first iterator leaves
        // the second unaffected.
        MappedIterable<Integer, String> mapped = MappedIterable.from(Arrays.asList(1, 2), PREFIX);
        Iterator<String> first = mapped.iterator();
        first.next();

        Iterator<String> second = mapped.iterator();
        assertEquals("v1", second.next());
        assertEquals("v2", second.next());
        assertFalse(second.hasNext());
    }
}
