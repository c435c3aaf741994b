/*
 * Tests the uncaught-exception handler on its path without a GUI. Each test installs it through
 * AwtExceptionHandler.init, lets a thread die with a throwable, and checks that the terminator
 * callback got that throwable and that the report file in the temp folder begins with its
 * description. A last test runs, in a child JVM, a program that only installs the handler, to show
 * that the process still ends.
 */
package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.COMM_FAILURE;

/**
 * The handler for uncaught exceptions, on its path without a GUI.
 */
public class AwtExceptionHandlerTests {

	/**
	 * Holds the throwable the terminator lambda last received; the loop test resets it before each
	 * case.
	 */
	private final Throwable[] terminated = new Throwable[1];

	@After
	public void unregister() {
		// Clears the JVM-wide default handler after each test, so threads started by later tests
		// are not reported here.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Lets a thread end with the throwable and returns the text of the report file. */
	private String report(Throwable thrown) throws Exception {
		// A new name per call, so reports made in one run never read each other's file.
		String fileName = "awt-handler-" + System.nanoTime() + ".txt";
		AwtExceptionHandler.init(null, false, fileName, (reason, statusCode, t) -> terminated[0] = t);
		Thread thread = new Thread(() -> {
			if (thrown instanceof Error)
				throw (Error) thrown;
			throw (RuntimeException) thrown;
		});
		thread.start();
		// The uncaught handler runs in the dying thread before it ends, so after join the report
		// file is there to read.
		thread.join();
		File report = new File(System.getProperty("java.io.tmpdir"), fileName);
		String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		report.delete();
		return text;
	}

	@Test
	public void uncaughtExceptionReachesTerminatorAndReportFile() throws Exception {
		IllegalStateException thrown = new IllegalStateException("lost");
		String text = report(thrown);
		assertSame(thrown, terminated[0]);
		assertTrue(text, text.startsWith("Exception Type: java.lang.IllegalStateException: lost"));
		// No second "Exception Type:" header, so the throwable is written once.
		assertEquals(-1, text.indexOf("Exception Type:", 1));
	}

	@Test
	public void withoutAGuiServerFailuresAndMissingClassesShowNoDialog() throws Exception {
		// COMM_FAILURE is a RuntimeException and NoClassDefFoundError an Error, so both branches
		// of the thread lambda run.
		for (Throwable thrown : new Throwable[] { new COMM_FAILURE(), new NoClassDefFoundError("gone") }) {
			terminated[0] = null;
			assertTrue(report(thrown).startsWith("Exception Type: " + thrown));
			assertSame(thrown, terminated[0]);
		}
	}

	/** A program that sets the handler up and returns. */
	public static class Quiet {
		public static void main(String[] args) {
			AwtExceptionHandler.init(null, false, null);
		}
	}

	@Test
	public void theHandlerDoesNotKeepTheProgramRunning() throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Starts a separate JVM on the same classpath; if the handler kept the program alive,
		// Quiet would not exit and waitFor would give up after 30 seconds.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Quiet.class.getName())
				.inheritIO().start();
		boolean ended = process.waitFor(30, TimeUnit.SECONDS);
		// Kills the child if it still runs, before the assertion can fail.
		process.destroyForcibly();
		assertTrue(ended);
	}
}
