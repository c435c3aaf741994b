package com.talriro.utility.jdbc;

/**
 * Java class "LogicalConnectionDesc.java".
 * This is used to hold the parameters describing a DB connection.
 */
public class LogicalConnectionDesc extends LogicalConnection {

    /** <p>Constructs a LogicalConnectionDesc without required connection parameters set.</p>
	 * @deprecated use the constructor taking the connection parameters.
	 **/
    @Deprecated
    public LogicalConnectionDesc() {
    }

     /**
     * Construct an object that describe the DB connection, defined with parameters taking as constructor attributes.
     * @param name a <code>String</code> provides the name of pool.
     * @param user a <code>String</code> type corresponding to user.
     * @param password String - Password of particular user who accesses the DB.
     * @param driver a <code>String</code> describes the driver that is used by pool.
     * @param connectString a <code>String</code> describes the connection string of pool.
     * @param maxActive short . To get a short value use Short.shortValue();
     * @param maxActivePerUser short . To get a short value use Short.shortValue();
     * @param maxIdle short . To get a short value use Short.shortValue();
     * @param timeout a <code>int</code>. To get an integer value use Integer.intValue();
     * @param maxWait a <code>int</code>. To get an integer value use Integer.intValue();
     * @param threadControl a <code>Boolean</code>.
     * To get a boolean value use Boolean.booleanValue();
     * @param defaultAutoCommit a <code>Boolean</code>. To get a boolean value use Boolean.booleanValue();
     * @param defaultReadOnly a <code>Boolean</code>. To get a boolean value use Boolean.booleanValue();
     * @param loginTimeout a <code>int</code>. To get an integer value use Integer.intValue();
     * @param validationQuery a <code>String</code> containing a SQL statement to use for
                        * validating connections from this pool before returning them to a calling application.
    */
    public LogicalConnectionDesc(String name,
                              String user,
				  String password,
				  String driver,
                String connectString,
                   short maxActive,
			    short maxActivePerUser,
			      short maxIdle,
			       int timeout,
				   int maxWait,
			boolean threadControl,
		    boolean defaultAutoCommit,
		      boolean defaultReadOnly,
			    int loginTimeout,
		     String validationQuery) {
	    // Values go through the LogicalConnection setters with no checks here. DBPoolManager
	    // scales timeout and maxWait by 1000, e.g. 30 becomes 30000. A timeout of 0 turns off
	    // deadlines and per-user counting, and maxActivePerUser below 1 means no per-user limit.
	    // loginTimeout is used unscaled, only when positive, and a blank validationQuery is
	    // skipped after trimming.
	    setName(name);
	    setUser(user);
	    setPassword(password);
	    setDriver(driver);
	    setConnectString(connectString);
	    setMaxActive(maxActive);
	    setMaxActivePerUser(maxActivePerUser);
	    setMaxIdle(maxIdle);
	    setTimeout(timeout);
	    setMaxWait(maxWait);
	    setThreadControl(threadControl);
	    setDefaultAutoCommit(defaultAutoCommit);
	    setDefaultReadOnly(defaultReadOnly);
	    setLoginTimeout(loginTimeout);
	    setValidationQuery(validationQuery);
    }
}
