package com.talriro.utility;

import com.talriro.utility.export._ExportSuite;
import com.talriro.utility.numbers._NumbersSuite;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Suite running the export and numbers test suites.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses(
{
	_ExportSuite.class,
	_NumbersSuite.class
})
public class _UtilityTests
{
}
