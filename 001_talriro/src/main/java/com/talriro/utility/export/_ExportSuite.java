/*
 * Groups the CSV encoding and table exporter tests into one JUnit suite.
 */
package com.talriro.utility.export;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses(
		{
			EncodeCSVTests.class,
			TableExporterTests.class
		}
)

public class _ExportSuite
{
}
