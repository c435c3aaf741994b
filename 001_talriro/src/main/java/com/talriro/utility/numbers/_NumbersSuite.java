/*
 * JUnit 4 suite that runs NumberFormatter2Test as one group.
 */
package com.talriro.utility.numbers;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ NumberFormatter2Test.class })
public class _NumbersSuite {
}
