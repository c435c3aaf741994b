package com.talriro.utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * MemoryMonitor is designed to control the use of the memory.<br>
 * When the free memory is smaller then warning treshold, actionEvent is performed.<br>
 * To use this mechanism registered ActionListener and set the warningTreshold,
 * checkPeriod and trace mode attributes.<br> 
 * In case of normal program , to removeListner when is not needed .
 *
 * @see ActionListener
 */
public class MemoryMonitor extends Thread
{
	private static Logger log4j = Logger.getLogger(MemoryMonitor.class);

	/**
	 * Total amount of memory the JVM can allocate (acc. to -mx value)
	 */
	private volatile long maxHeapSize = 0;

	/**
	 * This value indicates how much memory is free in the JVM.
	 * Guaranteed to be less or equal than 'maxHeapSize'
	 */
	private volatile long freeMemory;

	/**
	 * When free memory decreases this value then a warning signal must be
	 * generated.
	 */
	private volatile long warningTreshold;

	/**
	 * Action listeners (AWT) which are notified
	 */
	private Vector<ActionListener> listeners = new Vector<ActionListener>();

	/**
	 * How often is memory usage checked
	 */
	private volatile long checkPeriod;


	/**
	 * If tracing is switched on then the listeners are notified on every check
	 */
	private boolean traceMode;

	
	/**
	 * Constructor with standart attributes.
	 * @param theWarningTreshold
	 * @param theCheckPeriod
	 * @throws IllegalArgumentException
	 */
	public MemoryMonitor(long theWarningTreshold, long theCheckPeriod, boolean theTraceMode) throws IllegalArgumentException
	{
		if (theCheckPeriod <= 0)
		{
			throw new IllegalArgumentException(UtLocalization.getLocalization().getMessage(
			                                                                               "error_check_period"));
		}

		warningTreshold = theWarningTreshold;
		checkPeriod = theCheckPeriod;
		traceMode = theTraceMode;

		// maximum heap size, optionally followed by a 'k' or 'm' unit suffix; by default the
		// JVM's own (-mx) limit
		String mx = System.getProperty("mx", String.valueOf(Runtime.getRuntime().maxMemory()));

		// The "mx" system property, e.g. "512m", gives 512 * 1048576 = 536870912 bytes. "64k"
		// gives 65536 bytes.
		char ch = mx.isEmpty() ? '0' : mx.charAt(mx.length() - 1);

		int mull = 1;

		if ((ch == 'k') || (ch == 'K'))
		{
			mull = 1024;
		}

		if ((ch == 'm') || (ch == 'M'))
		{
			mull = (1024 * 1024);
		}

		if (mull != 1)
		{
			mx = mx.substring(0, mx.length() - 1); // strip the unit suffix
		}

		try
		{
			maxHeapSize = Long.parseLong(mx);
		} catch (NumberFormatException e)
		{
			// An unparsable value leaves the size at 0, and run() then ends at once.
			maxHeapSize = 0;
		}

		
		maxHeapSize *= mull; // compute the heap size in bytes
	}

	/**
	 * Adds a new listner to the monitors listeners vector
	 */
	public void addListener(ActionListener l)
	{
		// Null and duplicate listeners are ignored.
		if ((l != null) && !listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	/**
	 * Removes the specific listener from the monitors listeners vector
	 */
	public void removeListener(ActionListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Notifies all listeners when available memory on the JVM 
	 * is under the specified treshold
	 */
	private synchronized void notifyListeners()
	{
		// A copy, so a listener may remove itself without the next one being skipped.
		Vector<ActionListener> current = new Vector<ActionListener>(listeners);
		for (int i = 0; i < current.size(); i++)
		{
			ActionListener l = current.elementAt(i);
			// send a ActionEvent to a listener, saying that the interface must be updated
			l.actionPerformed(new ActionEvent(this, 0, "Notify"));
		}
	}

	/**
	 * Get available (free) memory in JVM
	 * @return available memory - see {@link MemoryMonitor#freeMemory}
	 */
	public long getFreeMemory()
	{
		return freeMemory;
	}

	/**
	 * Set new value for period after which target memory is checked.
	 * Throws <code>IllegalArgumentException</code> in case of invalid 
	 * parameter.
	 * 
	 * @param newCheckPeriod
	 * @throws IllegalArgumentException
	 */
	public void setCheckPeriod(long newCheckPeriod) throws IllegalArgumentException
	{
		if (newCheckPeriod <= 0)
		{
			throw new IllegalArgumentException(UtLocalization.getLocalization().getMessage(
			                                                                               "error_check_period"));
		}

		checkPeriod = newCheckPeriod;
		synchronized (this)
		{
			notifyAll();
		}
	}

	/**
	 * Returns the checking period for HEAP allocation monitoring.
	 * @return period in milli-seconds
	 */
	public long getCheckPeriod()
	{
		return checkPeriod;
	}

	/**
	 * Returns the maximal possible allocatable memory in the heap.
	 * The value returned corresponds to the option '-mx' when the
	 * JVM was invoked.
	 * @return maximal permitted HEAP allocation
	 */
	public long getMaxHeapSize()
	{
		return maxHeapSize;
	}

	/**
	 * Runs the thread to check the memory usage
	 */
	@Override
	public void run()
	{
		long usedMemory;
		// Without a positive heap size this loop never runs, and the thread ends.
		while (maxHeapSize > 0)
		{
			usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			// Measured against the configured size, not the real heap limit, so the result may be
			// negative when "mx" is below actual use.
			freeMemory = maxHeapSize - usedMemory; // within a certain period check for the free memory
			if (traceMode || freeMemory <= warningTreshold)
			{
				// Listeners run on the monitor thread while it holds the monitor's lock.
				notifyListeners();
			}

			synchronized (this)
			{
				try
				{
					// checkPeriod is always positive, so this never becomes wait(0), which would
					// wait forever. setCheckPeriod wakes this wait so that a new period applies at
					// once.
					wait(checkPeriod);
				} catch (InterruptedException e)
				{
					// An interrupt is only logged; the loop goes on and does not stop the thread.
					log4j.debug("Memory monitor thread interrupted...", e);
				}
			}
		}
	}
}
