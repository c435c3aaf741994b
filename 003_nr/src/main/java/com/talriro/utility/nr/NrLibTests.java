package com.talriro.utility.nr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Special functions, distribution functions and numerical tools of NrLib.
 */
public class NrLibTests {

	@Test
	public void phiIsTheStandardNormalCdf() {
		assertEquals(0.9750021, NrLib.phi(1.96), 1e-7);
	}
}
