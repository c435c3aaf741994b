/*
 * Starts a MemoryMonitor thread and waits until its listeners have been notified. It also checks
 * the maximum heap it reports and the rejection of a check period of 0.
 */
package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Watching the free memory.
 */
public class MemoryMonitorTests {

	@Test
	public void notifiesItsListenersAgainstTheJvmLimit() throws Exception {
		// a threshold above any free memory: every check notifies
		MemoryMonitor monitor = new MemoryMonitor(Long.MAX_VALUE, 50, false);
		assertEquals(Runtime.getRuntime().maxMemory(), monitor.getMaxHeapSize());
		// The latch counts two notifications, so the monitor must run at least two checks within
		// the ten seconds.
		CountDownLatch notified = new CountDownLatch(2);
		Object[] source = new Object[1];
		monitor.addListener((ActionEvent e) -> {
			source[0] = e.getSource();
			notified.countDown();
		});
		// A daemon thread does not keep the JVM alive after the test, since the monitor is never
		// stopped.
		monitor.setDaemon(true);
		monitor.start();
		assertTrue(notified.await(10, TimeUnit.SECONDS));
		// The ActionEvent handed to listeners has the monitor itself as its source.
		assertEquals(monitor, source[0]);
		assertTrue(monitor.getFreeMemory() > 0);
		try {
			monitor.setCheckPeriod(0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("The check period must be greater than 0.", e.getMessage());
		}
	}
}
