/*
 * Wraps a ServerException that carries an ApplicationException in an ExceptionWrapper, then checks
 * what the wrapper rethrows and what it prints.
 */
package com.talriro.utility.exceptions;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.utility.ExceptionWrapper;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Carrying exceptions through a wrapper and from a server.
 */
public class ServerExceptionTests {

	@Test
	public void theWrapperRethrowsAndPrintsTheServerException() {
		ApplicationException application = new ApplicationException();
		ServerException server = new ServerException(application, "S1");
		ExceptionWrapper wrapper = new ExceptionWrapper(server);
		try {
			// throwWrappedException throws the very ServerException object that was wrapped, not a
			// copy or a new one.
			wrapper.throwWrappedException();
			fail();
		} catch (Exception e) {
			assertSame(server, e);
			assertSame(application, ((ServerException) e).getApplicationException());
		}
		StringWriter trace = new StringWriter();
		wrapper.printStackTrace(new PrintWriter(trace));
		// The wrapper's printed trace begins with the ServerException class name, so it prints the
		// wrapped exception rather than itself.
		assertTrue(trace.toString(), trace.toString().startsWith(ServerException.class.getName()));
	}
}
