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
 * Handles unhandled exceptions when using Swing: shows a message box, writes
 * the exception to an errors file and exits the application if requested.
 */
public class AwtExceptionHandler {
	private static final Localization LOC = UtLocalization.getLocalization();
    private static JDialog dialog = null;
    private static PrintWriter pw = null;
    /**
     * Fallback exit, scheduled when the terminate dialog is shown. The process ends after 60
     * seconds even if nobody closes the modal dialog.
     */
    private static TimerTask task = new TimerTask()
    { @Override
      public void run()
      { System.exit(0);
      }
    };
    private static Timer timer = new Timer();
    private static boolean hasGUI = true;
    private static boolean exitOnException = true;
    private static ErrorCode errorCode = null;
    private static String errorCategory = null;
    private static String errorsFilePath = null;
    private static Component parent = null;
    private static Logger logger = Logger.getLogger(AwtExceptionHandler.class);

    /**
     * This method handles any unhandled exception and displays a message box. <br>
     * It also writes the exception message in log file.
     * 
     * @param t - the throwable object which was unhandled.
     */
    public void handle(Throwable t) {
    	// Throwables whose top frame is FontDesignMetrics.charsWidth are only logged at info
    	// level: no dialog, no report file and no exit.
    	if(isSunFontMetricsException(t)) {
    		return;
    	}
    	logger.error("unhandled exception/error", t);
    	
    	// error handling for NoClassDefFoundError
    	if (t instanceof java.lang.NoClassDefFoundError) {
    		
    		// For a missing class the dialog is shown, and with exitOnException the process exits
    		// with -42. Otherwise handling continues below.
    		String errorMessage = t.getLocalizedMessage() + "\n" + LOC.getMessage("error_class_not_found");
    		JOptionPane op = new JOptionPane(errorMessage, JOptionPane.ERROR_MESSAGE);
    		dialog = op.createDialog(parent, LOC.getLabel("error"));
            dialog.setModal(true);
            dialog.setVisible(true);
            
            if(exitOnException) {
                System.exit(-42);
            }
    	}
    	
        // Add stack trace to the standard error as well
        t.printStackTrace();
        
        // extract the standard exception from wrapped (if possible)
        Throwable corbaThrowable = t;
        // Unwrapping only decides which dialog is shown; the reports below still use the original
        // throwable.
        if(t instanceof ExceptionWrapper) {
        	ExceptionWrapper wrappedException = (ExceptionWrapper) t;
        	corbaThrowable = wrappedException.getWrappedException();
        }
        
        // error handling for corba server down error
    	if ((corbaThrowable instanceof COMM_FAILURE)
    			|| (corbaThrowable instanceof NO_RESPONSE)
    			|| (corbaThrowable instanceof TRANSIENT)) {
    		
    		// Server-unreachable failures get their own message and the same -42 exit. Without
    		// exit, the generic handling follows.
    		String errorMessage = LOC.getMessage("error_server_down");
    		JOptionPane op = new JOptionPane(errorMessage, JOptionPane.ERROR_MESSAGE);
    		dialog = op.createDialog(parent, LOC.getLabel("error"));
            dialog.setModal(true);
            dialog.setVisible(true);
            
            if(exitOnException) {
                System.exit(-42);
            }
    	}
        Thread thread = Thread.currentThread();
        ThreadGroup tg = thread.getThreadGroup();
        System.err.println("Thread Priority: " + thread.getPriority());
        System.err.println("Thread Group: " + tg.toString() + " Count  " + tg.activeCount());

        String exceptionType = t.toString();
        // activeCount is an estimate. The array is sized from it, and enumerate fills as many
        // entries as fit.
        Thread[] list = new Thread[tg.activeCount()];
        tg.enumerate(list);
        for (int i = 0; i < tg.activeCount(); i++) {
            System.err.println("    " + list[i].toString());
        }
        if (pw != null) {
            pw.println("Exception Type: " + exceptionType);
            pw.println("Exception in thread: " + thread.toString());

            pw.println("Java: " + System.getProperty("java.vm.name") + " Version: "
                + System.getProperty("java.vm.version"));
            pw.println("OS: " + System.getProperty("os.name") + " Version: "
                + System.getProperty("os.version") + " Architecture: " + 
                System.getProperty("os.arch"));

            pw.println("User: " + System.getProperty("user.name") + " Home: " + 
                System.getProperty("user.home"));

            pw.println("\nStack trace:");
            t.printStackTrace(pw);
            pw.println("\nOther running threads:");
            for (int i = 0; i < tg.activeCount(); i++) {
                pw.println("    " + list[i].toString());
            }
            // Closing flushes the report before any System.exit below.
            pw.close();
        }
        
        // With an ErrorCode from the five-argument init, wrapped exceptions are shown through it
        // and the method returns: no generic dialog and no exit.
        if(t instanceof ExceptionWrapper && errorCode != null) {
        	errorCode.displayException((Exception) t, 
        			errorCategory, null, LOC.getLabel("error"), 
        			parent);
        	return;
        }

        if (hasGUI) {

            String error_message_id= "error_message_internal";
            if (exitOnException) {              
                timer.schedule(task, 60000); // add a timer with 60 sec.
                error_message_id= "error_message_terminate";
            }
            String errorsFileMessage = "";
            // The file path is mentioned only if the writer was opened. A failed open leaves pw
            // null even though errorsFilePath is set.
            if(errorsFilePath != null && pw !=null){
               errorsFileMessage = LOC.getFormattedMessage("error_file", new Object[] {errorsFilePath});
               errorsFileMessage += LOC.getMessage("error_type");
               errorsFileMessage += exceptionType;
            } else {
               errorsFileMessage = LOC.getMessage("error_type");
               errorsFileMessage += exceptionType;
            }            
            JOptionPane op = new JOptionPane(
                LOC.getFormattedMessage(error_message_id, new Object[] {errorsFileMessage}), 
                JOptionPane.ERROR_MESSAGE);
            dialog = op.createDialog(parent, LOC.getLabel("error"));
            dialog.setModal(true);
            dialog.setVisible(true);
        }

        if (exitOnException) {
            System.exit(0);
        }

    }

	
	
    /**
     * Initialize the  static helpful members 
     *  
     * @param theParent 	   the parent Component of this class
     * @param theHasGUI 	   boolean member
     * @param errorsFileName   the file name which contains the error information
     */
    public static void init(Component theParent, 
        boolean theHasGUI, String errorsFileName) {
    	String onExit = System.getProperty("exitOnException");
    	// Exiting is the default. Only the system property value "false", in any case, turns it
    	// off; an absent property keeps it on.
    	exitOnException = !"false".equalsIgnoreCase(onExit);
        parent = theParent;
        hasGUI = theHasGUI;
        if(errorsFileName != null) { // get the path of the temp file 
          String tempdir = System.getProperty("java.io.tmpdir");
          // Ensures exactly one separator, e.g. "/tmp" and "errors.txt" give "/tmp/errors.txt".
          if(!tempdir.endsWith("/") && !tempdir.endsWith("\\")) {
              tempdir += System.getProperty("file.separator");
          }
          errorsFilePath = tempdir + errorsFileName;
          try {
              // An IOException leaves pw null, so reports go only to the log and standard error.
              errorsFilePath = new File(errorsFilePath).getCanonicalPath();
            pw = new PrintWriter(new FileOutputStream(errorsFilePath));
          } catch (IOException e) {
          }
        }
    }
    
    /**
     * Initialize the  static helpful members ; here the Error Code Object is initialize also
     *
     * @param theParent 	   the parent Component of this class
     * @param theHasGUI 	   boolean member
     * @param errorsFileName   the file name which contains the error information
     * @param theErrorCode     the error code object used to display wrapped exceptions
     * @param errorCat         the error category
     */
    public static void init(Component theParent,boolean theHasGUI, 
    		String errorsFileName, ErrorCode theErrorCode, String errorCat) {    
        // The base init runs first and resets exitOnException, parent, hasGUI and the file. The
        // error code settings are added after it.
        init(theParent, theHasGUI, errorsFileName);
        errorCode = theErrorCode;
        errorCategory = errorCat;
    }
    
  /**
   * Checks only the top stack frame. A null throwable or an empty trace counts as no match.
   */
  private boolean isSunFontMetricsException(final Throwable t) {
	  if(t == null) {
		  return false;
	  }
	  
	  final StackTraceElement[] stElems = t.getStackTrace();
	  
	  if(stElems == null || stElems.length == 0) {
		  return false;
	  }
	  
	  final StackTraceElement firstElem = stElems[0];
	  
	  if(firstElem == null) {
		  return false;
	  }
	  
	  if("sun.font.FontDesignMetrics".equals(firstElem.getClassName()) &&
			 "charsWidth".equals(firstElem.getMethodName())) {
		  logger.info("Harmless Java bug, see http://bugs.sun.com/view_bug.do?bug_id=6828938", t);
		  
		  return true;
	  }
	  
	  return false;
  }
}
