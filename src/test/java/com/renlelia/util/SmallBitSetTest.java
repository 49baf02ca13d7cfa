/*
 * Tests SmallBitSet, a set of indexes stored in a single long, so indexes run from 0 to 63. A set
 * may carry lower and upper bounds. Combining operations return new sets. A bad index raises
 * ArrayIndexOutOfBoundsException, and bad bounds or a too-large BitSet raise
 * IllegalArgumentException.
 */
package com.renlelia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.BitSet;

import org.junit.Test;

public class SmallBitSetTest {

  @Test
  public void setsGetsAndFlipsFlags() {
    // A set over indexes 0 to 9. Flipping 3 after setting it clears it, leaving only 5, so the raw
    // value is 1 << 5 = 32.
    SmallBitSet set = new SmallBitSet(10);
    set.set(3, true);
    set.flip(5);
    set.flip(3);

    assertFalse(set.get(3));
    assertTrue(set.get(5));
    assertEquals(1L << 5, set.get());
    assertEquals("{5}", set.toString());
    assertArrayEquals(new int[] { 5 }, set.asArray());
  }

  @Test
  public void combinesSets() {
    SmallBitSet a = SmallBitSet.of(1, 2);
    SmallBitSet b = SmallBitSet.of(2, 3);

    // With a = {1, 2} and b = {2, 3}: or gives {1, 2, 3}, and gives {2}, andNot gives {1}, and xor
    // gives {1, 3}.
    assertEquals(SmallBitSet.of(1, 2, 3), a.or(b));
    assertEquals(SmallBitSet.of(2), a.and(b));
    assertEquals(SmallBitSet.of(1), a.andNot(b));
    assertEquals(SmallBitSet.of(1, 3), a.xor(b));
    // Within indexes 0 to 3, the complement of {1, 2} is {0, 3}.
    assertEquals("{0, 3}", new SmallBitSet(4, SmallBitSet.of(1, 2).get()).not().toString());
  }

  @Test
  public void toStringShowsAllAndNone() {
    // toString prints * when every index in the range is set, here 2 to 4 and 0 to 63.
    assertEquals("*", SmallBitSet.allBetween(2, 5).toString());
    assertEquals("*", SmallBitSet.allTo(64).toString());
    // An empty set with bounds 2 to 5 prints {}, and its complement fills the range and prints *.
    assertEquals("{}", new SmallBitSet(2, 5).toString());
    assertEquals("*", new SmallBitSet(2, 5).not().toString());
  }

  @Test
  public void convertsFromBitSet() {
    BitSet bs = new BitSet(100);
    bs.set(3);
    bs.set(7);

    // Bits 3 and 7 are copied in, and asBitset converts back to an equal BitSet.
    assertEquals("{3, 7}", SmallBitSet.valueOf(bs).toString());
    assertEquals(bs, SmallBitSet.valueOf(bs).asBitset());
  }

  @Test
  public void rejectsIndexesOutOfBounds() {
    // Bounds 2 to 5 allow indexes 2, 3 and 4, so 1, 5 and a set holding 6 are refused.
    SmallBitSet set = new SmallBitSet(2, 5);
    for (Runnable call : new Runnable[] {
        () -> SmallBitSet.of(64),
        () -> SmallBitSet.of(-1),
        () -> set.get(1),
        () -> set.flip(5),
        () -> set.set(SmallBitSet.of(6)) }) {
      try {
        call.run();
        fail("expected ArrayIndexOutOfBoundsException");
      } catch (ArrayIndexOutOfBoundsException e) {
        // expected
      }
    }
    // Bit 64 cannot fit in a long, so conversion is refused.
    BitSet large = new BitSet();
    large.set(64);
    for (Runnable call : new Runnable[] {
        () -> new SmallBitSet(65),
        () -> new SmallBitSet(-1, 5),
        () -> SmallBitSet.allBetween(5, 2),
        () -> SmallBitSet.valueOf(large) }) {
      try {
        call.run();
        fail("expected IllegalArgumentException");
      } catch (IllegalArgumentException e) {
        // expected
      }
    }
  }
}
