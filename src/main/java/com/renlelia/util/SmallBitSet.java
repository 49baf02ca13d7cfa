/*
 * Holds a set of small integer indexes in one long, bit i standing for index i, with a range
 * [minValue, maxValue) that the index accessors check. get(int), set(int, boolean) and flip go
 * through bitAt, which refuses indexes outside the range. The combining operations return new
 * instances, and equality and hashing look at the bits alone, so equal bits with different ranges
 * are equal.
 */
package com.renlelia.util;

import java.util.BitSet;
import java.util.stream.IntStream;

public class SmallBitSet {

	private final int minValue;
	private final int maxValue;
	private long bits;

	/**
	 * minValue may be 0 to 64 and maxValue 1 to 64; bits are stored as given, without checking
	 * them against the range.
	 */
	public SmallBitSet(
			int minValue,
			int maxValue,
			long bits) {
		if (minValue > 64 || minValue < 0)
			throw new IllegalArgumentException("invalid number of bits: " + minValue);

		if (maxValue > 64 || maxValue <= 0)
			throw new IllegalArgumentException("invalid number of bits: " + maxValue);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.bits = bits;
	}

	public SmallBitSet(
			int minValue,
			int maxValue) {
		this(
				minValue,
				maxValue,
				0);
	}

	public SmallBitSet(
			int maxValue,
			long bits) {
		this(0, maxValue, bits);
	}

	public SmallBitSet(int maxValue) {
		this(0, maxValue);
	}

	public SmallBitSet() {
		this(64);
	}

	/**
	 * Java masks the shift distance to six bits, so a negative or too large index is rejected
	 * before shifting.
	 */
	private static long bit(int i) {
		if (i < 0 || i >= 64)
			throw new ArrayIndexOutOfBoundsException(i);
		return 1L << i;
	}

	/**
	 * Returns a long with every bit at position i and above set, e.g. mask(3) is ...11111000.
	 */
	private static long mask(int i) {
		// Java masks the shift distance, so a shift by 64 would leave all bits set
		if (i == 64)
			return 0L;
		long result = -1L << i;
		if (result == 0)
			throw new ArrayIndexOutOfBoundsException(i);
		return result;
	}

	private static long allMask(
			int fromIndex,
			int toIndex) {
		if (fromIndex > toIndex)
			throw new IllegalArgumentException("not an interval");
		// The two masks differ only at positions fromIndex to toIndex - 1, e.g. allMask(2, 5) =
		// ...11100000 ^ ...11111100 = 0b11100, bits 2, 3 and 4; equal indexes give 0.
		return mask(toIndex) ^ mask(fromIndex);
	}

	/**
	 * The range is always the 64 bits of a long, whatever bitSet.size() is; only set bits beyond
	 * them are refused.
	 */
	public static SmallBitSet valueOf(BitSet bitSet) {
		long[] arr = bitSet.toLongArray();
		if (arr.length > 1)
			throw new IllegalArgumentException("bit set too large");
		return new SmallBitSet(
				0,
				64,
				arr.length == 0 ? 0L : arr[0]);
	}

	/**
	 * Indexes are only checked by bit(), against the 64 bits of a long.
	 */
	public static SmallBitSet of(int ... element) {
		long value = 0;
		for (int i : element)
			value |= bit(i);
		return new SmallBitSet(
				64,
				value);
	}

	public static SmallBitSet allBetween(
			int fromIndex,
			int toIndex) {
		return new SmallBitSet(
				fromIndex,
				toIndex,
				allMask(fromIndex, toIndex));
	}

	public static SmallBitSet allTo(int toIndex) {
		return allBetween(0, toIndex);
	}

	/**
	 * Unlike bit(), checks against this set's own range, so a set with maxValue 8 refuses index 8
	 * and above.
	 */
	private long bitAt(int index) {
		if (index < minValue || index >= maxValue)
			throw new ArrayIndexOutOfBoundsException(index);
		return 1L << index;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public long get() {
		return bits;
	}

	public void set(long bits) {
		this.bits = bits;
	}

	public void set(SmallBitSet value) {
		// Only this set's range is checked, and this set keeps that range.
		if ((value.get() & ~allMask(minValue, maxValue)) != 0)
			throw new ArrayIndexOutOfBoundsException();
		bits = value.get();
	}

	public boolean get(int index) {
		return (bits & bitAt(index)) != 0;
	}

	public void set(
			int index,
			boolean value) {
		long mask = bitAt(index);
		if (value)
			bits |= mask;
		else
			bits &= ~mask;
	}

	public void flip(int index) {
		bits ^= bitAt(index);
	}

	/**
	 * As in and, andNot and xor, the result's range spans both operands, e.g. [2, 8) with [0, 5)
	 * gives [0, 8).
	 */
	public SmallBitSet or(SmallBitSet value) {
		return new SmallBitSet(
				Integer.min(minValue, value.getMinValue()),
				Integer.max(maxValue, value.getMaxValue()),
				bits | value.get());
	}

	public SmallBitSet and(SmallBitSet value) {
		return new SmallBitSet(
				Integer.min(minValue, value.getMinValue()),
				Integer.max(maxValue, value.getMaxValue()),
				bits & value.get());
	}

	public SmallBitSet andNot(SmallBitSet value) {
		return new SmallBitSet(
				Integer.min(minValue, value.getMinValue()),
				Integer.max(maxValue, value.getMaxValue()),
				bits & ~value.get());
	}

	public SmallBitSet xor(SmallBitSet value) {
		return new SmallBitSet(
				Integer.min(minValue, value.getMinValue()),
				Integer.max(maxValue, value.getMaxValue()),
				bits ^ value.get());
	}

	/**
	 * Flips only bits inside the range, e.g. range [0, 4) with bits 0b10101 gives 0b11010.
	 */
	public SmallBitSet not() {
		return new SmallBitSet(
				minValue,
				maxValue,
				bits ^ allMask(minValue, maxValue));
	}

	public BitSet asBitset() {
		return BitSet.valueOf(new long[] { bits });
	}

	public int[] asArray() {
		return stream()
				.toArray();
	}

	public IntStream stream() {
		return asBitset()
				.stream();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high 32 bits onto the low 32; the range takes no part, matching equals.
		result = prime * result + (int) (bits ^ bits >>> 32);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SmallBitSet other = (SmallBitSet) obj;
		if (bits != other.bits)
			return false;
		return true;
	}

	@Override
	public String toString() {
		long all = allMask(minValue, maxValue);
		// '*' means every bit of the range is set, whatever lies outside; otherwise no bits gives
		// '{}' and any other value prints BitSet's listing such as {1, 3}.
		return (bits & all) == all
				? "*"
				: (bits == 0
						? "{}"
						: asBitset().toString());
	}

}
