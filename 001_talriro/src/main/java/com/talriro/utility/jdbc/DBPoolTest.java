/*
 * Builds a JUnitPerf suite that runs DBConnectionsTest under two loads: first 600 concurrent users
 * running it once each, then 200 users running it twice each.
 */
package com.talriro.utility.jdbc;

import com.clarkware.junitperf.ConstantTimer;
import com.clarkware.junitperf.LoadTest;
import com.clarkware.junitperf.TestFactory;
import com.clarkware.junitperf.Timer;

import junit.extensions.RepeatedTest;
import junit.framework.Test;
import junit.framework.TestSuite;

public class DBPoolTest {

	public DBPoolTest() {
	}

	public static Test suite() {

		TestSuite suite= new TestSuite("iGate Tests");

		// constant timer
		Timer timer = new ConstantTimer(10);

        Test factory = new TestFactory(DBConnectionsTest.class);
        
		// Each simulated user starts 10 ms after the previous one and gets its own test instance
		// from the factory.
		Test loadTest = new LoadTest(factory, 600, timer);
		suite.addTest(loadTest);

		// repeat 2 times test per user
        Test repeatedTest = new RepeatedTest(factory, 2);
        
		Test myloadTest = new LoadTest(repeatedTest, 200, timer);
		suite.addTest(myloadTest);

		return suite;
	}

}
