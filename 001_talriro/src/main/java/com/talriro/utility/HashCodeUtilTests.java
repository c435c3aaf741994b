/*
 * Checks that HashCodeUtil.hash folds each value into a running seed, so field hashes chain in
 * order, with arrays, collections and maps taken apart first.
 */
package com.talriro.utility;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * hashCode helpers.
 */
public class HashCodeUtilTests {

	@Test
	public void combinesFieldsInOrder() {
		int seed = HashCodeUtil.SEED;
		// With SEED 17 and the multiplier 37, true counts as 1: 37 × 17 + 1 = 630.
		assertEquals(37 * 17 + 1, HashCodeUtil.hash(seed, true));
		assertEquals(37 * 17 + 'a', HashCodeUtil.hash(seed, 'a'));
		// A long is folded to an int by XOR of its two halves; 5 has an empty high half, so 37 ×
		// 17 + 5 = 634.
		assertEquals(37 * 17 + (int) (5L ^ (5L >>> 32)), HashCodeUtil.hash(seed, 5L));
		assertEquals(HashCodeUtil.hash(seed, Double.doubleToLongBits(1.5)), HashCodeUtil.hash(seed, 1.5));
		// arrays element by element, collections with their size first, null as 0
		assertEquals(HashCodeUtil.hash(HashCodeUtil.hash(seed, "a"), "b"), HashCodeUtil.hash(seed, (Object) new String[] { "a", "b" }));
		assertEquals(HashCodeUtil.hash(HashCodeUtil.hash(seed, 1), (Object) "x"), HashCodeUtil.hash(seed, Arrays.asList("x")));
		assertEquals(HashCodeUtil.hash(seed, 0), HashCodeUtil.hash(seed, (Object) null));
		assertEquals(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(seed, 1), Collections.singleton("k")),
				Collections.singletonList("v")), HashCodeUtil.hash(seed, Collections.singletonMap("k", "v")));
	}
}
