package com.talriro.utility;

import com.talriro.errcod.ErrorCode;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.TRANSIENT;

/**
 * Class to act on exceptions that are otherwise not caught, e.g. exceptions thrown in the AWT event dispatch thread.
 * <br>
 * Invoke this handler by initializing it with one of the {@code init} methods: they register it as
 * the default handler for uncaught exceptions of all threads.
 */
public class AwtExceptionHandler {

	private static final Localization LOC = UtLocalization.getLocalization();

	private static JDialog dialog = null;

	/**
	 * PrintWriter for a file with the error text.
	 */
	private static PrintWriter pw = null;

	/**
	 * Timer task to exit the program.
	 */
	private static TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// TTest:OFF (timer must be mocked to test this code block)
			// ATest:OFF (to not get a System.exit)
			System.exit(0);
			// ATest:ON
			// TTest:ON
		}
	};

	/**
	 * Timer that schedules the delayed exit. A daemon, so it does not keep the program running.
	 */
	private static Timer timer = new Timer(true);

	/**
	 * This will be set to false if the application runs in the background, figuratively speaking. Then no GUI
	 * elements will be displayed. GUI elements are e.g. JDialogs and JOptionPanes.
	 */
	private static boolean hasGUI = true;

	/**
	 * This will cause the application to terminate.
	 */
	private static boolean exitOnException = true;

	/**
	 * Error code instance. If there is none defined, this shall be null (that's fine).
	 */
	private static ErrorCode errorCode = null;

	/**
	 * Error category used when displaying wrapped exceptions via the error code instance.
	 */
	private static String errorCategory = null;

	/**
	 * Error file path.
	 */
	private static String errorsFilePath = null;

	/**
	 * Parent component of the error dialogs.
	 */
	private static Component parent = null;

	/**
	 * Logger.
	 */
	private static Logger logger = Logger.getLogger(AwtExceptionHandler.class);

	/**
	 * Used to terminate an application after an error. If null, {@code System.exit} is called directly.
	 */
	private static ITerminator terminator;

	/**
	 * Default class constructor (default constructor needed). Leave it empty.
	 */
	public AwtExceptionHandler() {
	}

	/**
	 * Handles an uncaught throwable: logs it, writes details to the error file and shows an error dialog. Unless the
	 * system property "exitOnException" is set to "false", the application is terminated; with a GUI, a timer forces
	 * the exit after 60 seconds.
	 * 
	 * @param t
	 *           such a throwable
	 */
	public void handle(final Throwable t) {

		// The two known JDK bug signatures are checked before anything else, so a matching
		// throwable is never logged as an error, never written to the error file and never ends
		// the application.
		if (isSunFontMetricsException(t)) {
			return; // harmless sporadic AWT font bug
		}
		if (isSwingTooltipManagerNPE(t)) {
			return; // sporadic Java Swing bug
		}

		logger.error("unhandled exception/error", t);

		// This dialog is shown only with a GUI. If a terminator returns instead of exiting,
		// handling goes on through the steps below.
		if (hasGUI && t instanceof NoClassDefFoundError) {
			String errMsg = t.getLocalizedMessage() + "\n";
			errMsg += LOC.getMessage("error_class_not_found");
			JOptionPane jOptionPane = new JOptionPane(errMsg, JOptionPane.ERROR_MESSAGE);
			dialog = jOptionPane.createDialog(parent, LOC.getLabel("error"));
			dialog.setModal(true);
			dialog.setVisible(true);
			if (exitOnException) {
				if (terminator == null) {
					System.exit(-42);
				} else {
					terminator.terminate(errMsg, -42, t);
				}
			}
		}

		t.printStackTrace();

		// Only one level is unwrapped: the CORBA connection failures are recognised either
		// directly or as the wrapped exception of an ExceptionWrapper.
		Throwable corbaThrowable = t;
		if (t instanceof ExceptionWrapper) {
			corbaThrowable = ((ExceptionWrapper) t).getWrappedException();
		}
		if (hasGUI && (corbaThrowable instanceof COMM_FAILURE || corbaThrowable instanceof NO_RESPONSE || corbaThrowable instanceof TRANSIENT)) {
			// TTest:OFF
			final String errorMessage = LOC.getMessage("error_server_down");
			final JOptionPane jOptionPane = new JOptionPane(errorMessage, JOptionPane.ERROR_MESSAGE);
			dialog = jOptionPane.createDialog(parent, LOC.getLabel("error"));
			dialog.setModal(true);
			dialog.setVisible(true);
			if (exitOnException) {
				if (terminator == null) {
					// ATest:OFF
					System.exit(-42);
					// ATest:ON
				} else {
					terminator.terminate(errorMessage, -42, t);
				}
			}	// TTest:ON
		}

		// print some information about the error on the console...

		final Thread thread = Thread.currentThread();
		final ThreadGroup threadGroup = thread.getThreadGroup();

		System.err.println("Thread Priority: " + thread.getPriority());
		System.err.println("Thread Group: " + threadGroup.toString() + " Count  " + threadGroup.activeCount());

		final String exceptionType = t.toString();

		// The array is sized from an estimate, and enumerate may fill fewer slots, so both loops
		// stop at threadCount rather than at the array length.
		final Thread threads[] = new Thread[threadGroup.activeCount()];
		final int threadCount = threadGroup.enumerate(threads);
		for (int i = 0; i < threadCount; i++) {
			System.err.println("    " + threads[i].toString());
		}

		// The writer stays open and is flushed after each report, so the file holds every
		// throwable reported while the program goes on.
		if (pw != null) {
			pw.println("Exception Type: " + exceptionType);
			pw.println("Exception in thread: " + thread.toString());
			pw.println("Java: " + System.getProperty("java.vm.name") + " Version: " + System.getProperty("java.vm.version"));
			pw.println("OS: " + System.getProperty("os.name") + " Version: " + System.getProperty("os.version") + " Architecture: " + System.getProperty("os.arch"));
			pw.println("User: " + System.getProperty("user.name") + " Home: " + System.getProperty("user.home"));

			pw.println("\nStack trace:");
			t.printStackTrace(pw);

			pw.println("\nOther running threads:");
			for (int i = 0; i < threadCount; i++) {
				pw.println("    " + threads[i].toString());
			}
			pw.flush();
		}

		// With an error code instance, wrapped exceptions are shown through it and handling ends
		// here: no generic dialog, no exit timer and no exit.
		if (t instanceof ExceptionWrapper && errorCode != null) {
			errorCode.displayException(((Exception) t), errorCategory, null, LOC.getLabel("error"), parent);
			return;
		}

		if (hasGUI) {
			// TTest:OFF
			String error_message_id = "error_message_internal";

			if (exitOnException) {
				// The task calls System.exit(0) directly after 60 seconds, bypassing any
				// terminator, even while the modal dialog below is still open.
				timer.schedule(task, 60000L);
				error_message_id = "error_message_terminate";
			}

			String errorsFileMessage = "";
			// The file is mentioned only if the path is set and the writer was actually opened,
			// because a failed open in init leaves the path set.
			if (errorsFilePath != null && pw != null) {
				errorsFileMessage = LOC.getFormattedMessage("error_file", new Object[] { errorsFilePath });
				errorsFileMessage += LOC.getMessage("error_type");
				errorsFileMessage += exceptionType;
			} else {
				errorsFileMessage = LOC.getMessage("error_type");
				errorsFileMessage += exceptionType;
			}

			final JOptionPane jOptionPane = new JOptionPane(LOC.getFormattedMessage(error_message_id, new Object[] { errorsFileMessage }),
					JOptionPane.ERROR_MESSAGE);
			dialog = jOptionPane.createDialog(parent, LOC.getLabel("error"));
			dialog.setModal(true);
			dialog.setVisible(true);
			// TTest:ON
		}

		// Without a GUI the exit happens right away. With a GUI it happens once the modal dialog
		// is closed, unless the timer has already fired.
		if (exitOnException) {
			// TTest:OFF
			if (terminator == null) {
				System.exit(0);
			} else {
				terminator.terminate(exceptionType, 0, t);
			}
		}
		// TTest:ON
	}

	/**
	 * Initializes the error handler without a terminator: {@code System.exit} ends the application.
	 * 
	 * @param theParent
	 *           the parent component to center the JOptionPane
	 * @param theHasGUI
	 *           false if it is a background application
	 * @param errorsFileName
	 *           the filename in the temporary directory in which the errors shall be logged, may be null
	 */
	public static void init(Component theParent, boolean theHasGUI, String errorsFileName) {
		init(theParent, theHasGUI, errorsFileName, (ITerminator) null);
	}

	/**
	 * Initializes the error handler with an error code instance and without a terminator.
	 * 
	 * @param theParent
	 *           the parent component to center the JOptionPane
	 * @param theHasGUI
	 *           false if it is a background application
	 * @param errorsFileName
	 *           the filename in the temporary directory in which the errors shall be logged, may be null
	 * @param theErrorCode
	 *           the error code object used to display wrapped exceptions
	 * @param errorCat
	 *           the error category
	 */
	public static void init(Component theParent, boolean theHasGUI, String errorsFileName, ErrorCode theErrorCode, String errorCat) {
		init(theParent, theHasGUI, errorsFileName, theErrorCode, errorCat, null);
	}

	/**
	 * Initializes the error handler.
	 * 
	 * @param theParent
	 *           the parent component to center the JOptionPane
	 * @param theHasGUI
	 *           false if it is a background application
	 * @param errorsFileName
	 *           the filename in the temporary directory in which the errors shall be logged, may be null if one
	 *           doesn't want to dump to a file
	 * @param theTerminator
	 *           the terminator instance
	 */
	public static void init(Component theParent, boolean theHasGUI, String errorsFileName, ITerminator theTerminator) {
		String onExit = System.getProperty("exitOnException");
		// Only the value "false", in any letter case, disables exiting; a missing or any other
		// value keeps it on. The property is read only here, not on each handle call.
		exitOnException = !"false".equalsIgnoreCase(onExit);
		parent = theParent;
		hasGUI = theHasGUI;
		terminator = theTerminator;
		Thread.setDefaultUncaughtExceptionHandler((thread, t) -> new AwtExceptionHandler().handle(t));
		if (errorsFileName != null) {
			String tempdir = System.getProperty("java.io.tmpdir");
			// A separator is added only when java.io.tmpdir lacks a trailing one, e.g. "/tmp" +
			// "errors.txt" gives "/tmp/errors.txt" and "/tmp/" gives the same.
			if (!tempdir.endsWith("/") && !tempdir.endsWith("\\")) {
				tempdir += System.getProperty("file.separator");
			}
			errorsFilePath = tempdir + errorsFileName;

			try {
				errorsFilePath = new File(errorsFilePath).getCanonicalPath();
				// FileOutputStream truncates an existing file, so the file only covers errors from
				// this run. On IOException pw keeps its previous value.
				pw = new PrintWriter(new FileOutputStream(errorsFilePath));
				// TTest:OFF
			} catch (IOException e) {
				logger.debug("Could not make a PrintWriter", e);
			} // TTest:ON
		} // else: no file handling required.
	}

	/**
	 * Initializes the error handler.
	 * 
	 * @param theParent
	 *           the parent component to center the JOptionPane
	 * @param theHasGUI
	 *           false if it is a background application
	 * @param errorsFileName
	 *           the filename in the temporary directory in which the errors shall be logged, may be null
	 * @param theErrorCode
	 *           the error code instance to be used in the ExceptionWrapper case
	 * @param errorCat
	 *           the error category used when displaying wrapped exceptions
	 * @param aTerminator
	 *           the terminator instance
	 */
	public static void init(Component theParent, boolean theHasGUI, String errorsFileName, ErrorCode theErrorCode, String errorCat,
			ITerminator aTerminator) {
		// The shared init runs first. Calling the four-argument init again later leaves errorCode
		// and errorCategory unchanged.
		init(theParent, theHasGUI, errorsFileName, aTerminator);
		errorCode = theErrorCode;
		errorCategory = errorCat;
	}

	/**
	 * Returns true if the stack trace first element matches the expected signature for a Sun FontMetrics bug. See
	 * http://bugs.sun.com/view_bug.do?bug_id=6828938
	 * 
	 * @param t
	 *           the throwable that might be a Sun Font Metrics exception
	 * @return true or false
	 */
	private static boolean isSunFontMetricsException(Throwable t) {
		if (t == null) {
			return false;
		}

		StackTraceElement[] stElems = t.getStackTrace();
		if (stElems == null || stElems.length == 0) {
			return false;
		}

		StackTraceElement firstElem = stElems[0];
		if (firstElem == null) {
			return false;
		}

		// Only the top stack frame is examined; the same method deeper in the trace does not
		// count.
		if ("sun.font.FontDesignMetrics".equals(firstElem.getClassName()) && "charsWidth".equals(firstElem.getMethodName())) {
			logger.info("Harmless Java bug, see http://bugs.sun.com/view_bug.do?bug_id=6828938", t);
			return true;
		}

		return false;
	}

	/**
	 * Return true if the stack trace first element matches the expected signature for a Swing tooltip manager bug.
	 * 
	 * @param t
	 *           the throwable that might be swing tooltip manager exception
	 * @return true or false
	 */
	private static boolean isSwingTooltipManagerNPE(Throwable t) {
		if (t == null) {
			return false;
		}

		StackTraceElement[] stElems = t.getStackTrace();
		if (stElems == null || stElems.length == 0) {
			return false;
		}

		StackTraceElement firstElem = stElems[0];
		if (firstElem == null) {
			return false;
		}

		// Any throwable whose top frame is in ToolTipManager is suppressed, not only
		// NullPointerException.
		if ("javax.swing.ToolTipManager".equals(firstElem.getClassName())) {
			logger.info("Unsolved, sporadic Java Swing bug when the tooltip is null, Please see "
					+ "also http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6219960", t);
			return true;
		}
		return false;
	}
}
