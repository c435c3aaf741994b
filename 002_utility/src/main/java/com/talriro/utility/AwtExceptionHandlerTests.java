package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The handler for uncaught exceptions, on its path without a GUI.
 */
public class AwtExceptionHandlerTests {

	private final Throwable[] terminated = new Throwable[1];

	@After
	public void unregister() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void uncaughtExceptionReachesTerminatorAndReportFile() throws Exception {
		String fileName = "awt-handler-" + System.nanoTime() + ".txt";
		AwtExceptionHandler.init(null, false, fileName, (reason, statusCode, t) -> terminated[0] = t);
		IllegalStateException thrown = new IllegalStateException("lost");
		Thread thread = new Thread(() -> {
			throw thrown;
		});
		thread.start();
		thread.join();
		assertSame(thrown, terminated[0]);
		File report = new File(System.getProperty("java.io.tmpdir"), fileName);
		String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		report.delete();
		assertTrue(text, text.startsWith("Exception Type: java.lang.IllegalStateException: lost"));
		assertEquals(-1, text.indexOf("Exception Type:", 1));
	}
}
