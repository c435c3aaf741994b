package com.talriro.utility.jdbc;

import java.io.Serializable;

//---------------------------------------------------------------------------------
//
//  CLASS:      LogicalConnection
//
//  DESCRIPTION:General Information about connection.
//
//---------------------------------------------------------------------------------
public abstract class LogicalConnection implements Serializable {

	//-----------------------------------------------------------------------------
	//
	//  MEMBER INSTANCES VARIABLES:
	//
	//-----------------------------------------------------------------------------
	//
	// General information
	//
	private String      _name;
	/**
	 * The String settings have no _has_ flag, so null stands for "not given". No setter rejects
	 * null or empty text.
	 */
	private String      _user;
	private String      _password;
	private String      _driver;
	private String      _connectString;

	//
	// Maximum active connection
	//
	private short        _maxActive         = 0;
	/**
	 * Each optional setting below is a value plus a _has_ flag. The setter sets both, the delete
	 * method clears only the flag, and the getter returns the value whatever the flag says.
	 * Callers must ask hasX() to tell an explicit value from the initial default.
	 */
	private boolean      _has_maxActive;

	//
	// Maximum active connection per user!
	//
	private short        _maxActivePerUser  = -1;
	/**
	 * Starts at -1, unlike _maxActive and _maxIdle, which start at 0. getMaxActivePerUser()
	 * returns -1 until a value is set.
	 */
	private boolean      _has_maxActivePerUser;

	/**
	 * Starts at 0 with the flag false, so a fresh object reports maxIdle 0 and hasMaxIdle() false.
	 */
	private short         _maxIdle          = 0;
	private boolean       _has_maxIdle;

	//
	// Connection timeout.
	//
	private int         _timeout           = 0;
	/**
	 * Starts at 0. No unit is fixed here; whoever reads getTimeout() gives it one.
	 */
	private boolean     _has_timeout;

	//
	// Maximun time to wait a connection
	//
	private int         _maxWait           = -1;
	/**
	 * Starts at -1, the same as _maxActivePerUser. Both are int, while the limits above are short.
	 */
	private boolean     _has_maxWait;

	//
	// If is true, thread which run in thread pool!
	//
	private boolean     _threadControl     = false;
	/**
	 * Defaults to false. hasThreadControl() tells whether that false was chosen by a caller.
	 */
	private boolean     _has_threadControl;

	//
	// Default auto commit mode
	//
	private boolean     _defaultAutoCommit  = true ;
	/**
	 * Defaults to true. After deleteDefaultAutoCommit() the getter still returns the last value
	 * stored, not true.
	 */
	private boolean     _has_defaultAutoCommit;

	private boolean     _defaultReadOnly    = false ;
	/**
	 * Defaults to false, and the flag is cleared only by deleteDefaultReadOnly().
	 */
	private boolean     _has_defaultReadOnly;

	private int         _loginTimeout;
	/**
	 * Holds Java's default 0 until setLoginTimeout() runs. No delete method exists, so once set
	 * the flag stays true for the life of the object.
	 */
	private boolean     _has_loginTimeout;

	/**
	 * Only an optional String. null means none, and there is no _has_ flag.
	 */
	private String      _validationQuery;



	//--------------------------------------------------------------------------
	//
    //  METHOD:     deleteDefaultAutoCommit
    //
    //  PURPOSE:    Delete field defaultAutoCommit
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public void deleteDefaultAutoCommit() {
		// Only the flag changes. getDefaultAutoCommit() keeps returning whatever value was stored
		// last.
		this._has_defaultAutoCommit= false;

	} //--- deleteDefaultAutoCommit


	//--------------------------------------------------------------------------
	//
    //  METHOD:     deleteDefaultReadOnly
    //
    //  PURPOSE:    Delete field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public void deleteDefaultReadOnly() {
		this._has_defaultReadOnly= false;

	} //--- deleteDefaultReadOnly


	//--------------------------------------------------------------------------
	//
    //  METHOD:     deleteMaxActive
    //
    //  PURPOSE:    Delete field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public void deleteMaxActive() {
		// Clears the flag only. getMaxActive() still returns the last short that was set, or 0.
		this._has_maxActive= false;

	} //--- deleteMaxActive



	//--------------------------------------------------------------------------
	//
    //  METHOD:     deleteMaxActivePerUser
    //
    //  PURPOSE:    Delete field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public void deleteMaxActivePerUser() {
		// Clears the flag only. The stored value, or the initial -1, stays readable.
		this._has_maxActivePerUser = false;

	} //--- deleteMaxActivePerUser


	//--------------------------------------------------------------------------
	//
    //  METHOD:     deleteMaxIdle
    //
    //  PURPOSE:    Delete field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public void deleteMaxIdle() {
		this._has_maxIdle= false;

	} //--- deleteMaxIdle


	//--------------------------------------------------------------------------
	//
    //  METHOD:     deleteMaxWait
    //
    //  PURPOSE:    Delete field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public void deleteMaxWait() {
		// Clears the flag only. getMaxWait() still returns the last value, or -1 if none was ever
		// set.
		this._has_maxWait= false;

	} //--- deleteMaxWait


	//--------------------------------------------------------------------------
	//
    //  METHOD:     deleteThreadControl
    //
    //  PURPOSE:    Delete field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public void deleteThreadControl() {
		this._has_threadControl = false;

	} //--- deleteThreadControl


	//--------------------------------------------------------------------------
	//
    //  METHOD:     deleteTimeout
    //
    //  PURPOSE:    Delete field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public void deleteTimeout() {
		this._has_timeout= false;

	} //--- deleteTimeout

	//--------------------------------------------------------------------------
	//
    //  METHOD:     getConnectString
    //
    //  PURPOSE:    Get field connectString
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public String getConnectString() {
        return this._connectString;

    } //--- getConnectString


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getDefaultAutoCommit
    //
    //  PURPOSE:    Get field defaultAutoCommit
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public boolean getDefaultAutoCommit() {
        // Returned even when hasDefaultAutoCommit() is false. In that case it is the default true
        // or a value that was set and later deleted.
        return this._defaultAutoCommit;
    } //--- getDefaultAutoCommit


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getDefaultReadOnly
    //
    //  PURPOSE:    Get field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public boolean getDefaultReadOnly() {
        return this._defaultReadOnly;
    } //--- getDefaultReadOnly


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getDriver
    //
    //  PURPOSE:    Get field driver class
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public String getDriver() {
        return this._driver;
    } //--- getDriver


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getLoginTimeout
    //
    //  PURPOSE:    Get field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public int getLoginTimeout() {
        // Returns 0 when never set. Check hasLoginTimeout() first to tell that apart from an
        // explicit 0.
        return this._loginTimeout;
    } //--- getLoginTimeout


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getMaxActive
    //
    //  PURPOSE:    Get field maximum active connections
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public short getMaxActive() {
        // Returns 0 when never set or after deleteMaxActive() on a fresh object. An explicit 0 is
        // indistinguishable without hasMaxActive().
        return this._maxActive;
    } //--- getMaxActive


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getMaxActivePerUser
    //
    //  PURPOSE:    Get field maxActivePerUser
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public short getMaxActivePerUser() {
        // Returns -1 when never set. The meaning of -1 is left to the caller.
        return this._maxActivePerUser;
    } //--- getMaxActivePerUser


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getMaxIdle
    //
    //  PURPOSE:    Get field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public short getMaxIdle() {
        return this._maxIdle;
    } //--- getMaxIdle



	//--------------------------------------------------------------------------
	//
    //  METHOD:     getMaxWait
    //
    //  PURPOSE:    Get field wtime to wait/login for user
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public int getMaxWait() {
        // Returns -1 when never set, so callers that treat negative waits specially see that path
        // by default.
        return this._maxWait;
    } //--- getMaxWait


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getName
    //
    //  PURPOSE:    Get field connection pool name
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public String getName() {
        return this._name;
    } //--- getName


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getPassword
    //
    //  PURPOSE:    Get field password of user
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public String getPassword() {
        // Returned as stored, with no masking.
        return this._password;
    } //--- getPassword


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getThreadControl
    //
    //  PURPOSE:    Get field thread control
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public boolean getThreadControl() {
        return this._threadControl;
    } //--- getThreadControl


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getTimeout
    //
    //  PURPOSE:    Get field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public int getTimeout () {
        return this._timeout;
    } //--- getTimeout


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getUser
    //
    //  PURPOSE:    Get field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public String getUser() {
        return this._user;
    } //--- getUser


	//--------------------------------------------------------------------------
	//
    //  METHOD:     getValidationQuery
    //
    //  PURPOSE:    Get field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public String getValidationQuery() {
        return this._validationQuery;

    } //--- getValidationQuery


	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasDefaultAutoCommit
    //
    //  PURPOSE:    has field defaultAutoCommit
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public boolean hasDefaultAutoCommit() {
        return this._has_defaultAutoCommit;

    } //--- hasDefaultAutoCommit


	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasDefaultReadOnly
    //
    //  PURPOSE:    has field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public boolean hasDefaultReadOnly() {
        return this._has_defaultReadOnly;

    } //--- hasDefaultReadOnly


	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasLoginTimeout
    //
    //  PURPOSE:    has field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public boolean hasLoginTimeout() {
        return this._has_loginTimeout;

    } //--- hasLoginTimeout


	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasMaxActive
    //
    //  PURPOSE:    has field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public boolean hasMaxActive() {
        return this._has_maxActive;

    } //--- hasMaxActive



	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasMaxActivePerUser
    //
    //  PURPOSE:    has field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public boolean hasMaxActivePerUser() {
        return this._has_maxActivePerUser;

    } //--- hasMaxActivePerUser



	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasMaxIdle
    //
    //  PURPOSE:    has field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public boolean hasMaxIdle() {
        return this._has_maxIdle;

    } //--- hasMaxIdle


	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasMaxWait
    //
    //  PURPOSE:    has field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
	public boolean hasMaxWait() {
        return this._has_maxWait;

    } //--- hasMaxWait


	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasThreadControl
    //
    //  PURPOSE:    has field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public boolean hasThreadControl() {
        return this._has_threadControl;

    } //--- hasThreadControl


	//--------------------------------------------------------------------------
	//
    //  METHOD:     hasTimeout
    //
    //  PURPOSE:    has field
    //
    //  PARAMETERS: none
    //
	//--------------------------------------------------------------------------
    public boolean hasTimeout () {
		return this._has_timeout;

    } //--- hasTimeout


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setConnectString
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: connectString new value for field
	//
	//--------------------------------------------------------------------------
	public void setConnectString(String connectString) {
		this._connectString = connectString;

	} //--- setConnectString


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setDefaultAutoCommit
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: defaultAutoCommit new value for field
	//
	//--------------------------------------------------------------------------
	public void setDefaultAutoCommit(boolean defaultAutoCommit) {
		this._defaultAutoCommit = defaultAutoCommit;
        // Any boolean is accepted. The flag goes true even when the value matches the default, so
        // hasDefaultAutoCommit() reports that the call happened, not that the value changed.
        this._has_defaultAutoCommit = true;

	} //--- setDefaultAutoCommit


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setDefaultReadOnly
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: defaultReadOnly new value for field
	//
	//--------------------------------------------------------------------------
	public void setDefaultReadOnly(boolean defaultReadOnly) {
		this._defaultReadOnly = defaultReadOnly;
        this._has_defaultReadOnly = true;

	} //--- setDefaultReadOnly


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setDriver
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: driver new value for field
	//
	//--------------------------------------------------------------------------
	public void setDriver(String driver) {
		this._driver = driver;

	} //--- setDriver


    //--------------------------------------------------------------------------
    //
    //	METHOD:     setLoginTimeout
    //
    //	PURPOSE:    Set field
    //
    //	PARAMETERS: loginTimeout new value for field
    //
    //--------------------------------------------------------------------------
	public void setLoginTimeout(int loginTimeout) {
        this._loginTimeout = loginTimeout;
        // This sets the flag for good, since there is no matching delete method.
        this._has_loginTimeout = true;

	} //--- setLoginTimeout


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setMaxActive
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: maxActive new value for field
	//
	//--------------------------------------------------------------------------
	public void setMaxActive(short maxActive) {
		// A short holds -32768 to 32767, so int callers must cast. For example, (short) 40000
		// becomes -25536. Nothing here rejects negative or zero values.
		this._maxActive = maxActive;
		this._has_maxActive = true;

	} //--- setMaxActive


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setMaxActivePerUser
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: maxActivePerUser new value for field
	//
	//--------------------------------------------------------------------------
	public void setMaxActivePerUser(short maxActivePerUser) {
		this._maxActivePerUser = maxActivePerUser;
		// A negative value is stored and flagged as given like any other, including the initial -1
		// passed explicitly.
		this._has_maxActivePerUser= true;

	} //--- setMaxActivePerUser


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setMaxIdle
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: maxIdle new value for field
	//
	//--------------------------------------------------------------------------
	public void setMaxIdle(short maxIdle) {
		this._maxIdle = maxIdle;
		this._has_maxIdle= true;

	} //--- setMaxIdle


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setMaxWait
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: maxWait new value for field
	//
	//--------------------------------------------------------------------------
	public void setMaxWait(int maxWait) {
		this._maxWait = maxWait;
		// There is no range check. A negative or zero wait is stored and flagged unchanged.
		this._has_maxWait = true;

	} //--- setMaxWait


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setName
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: name new value for field
	//
	//--------------------------------------------------------------------------
	public void setName(String name) {
		this._name = name;

	} //--- setName


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setPassword
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: password new value for field
	//
	//--------------------------------------------------------------------------
	public void setPassword(String password) {
		this._password = password;

	} //--- setPassword


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setThreadControl
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: threadControl new value for field
	//
	//--------------------------------------------------------------------------
	public void setThreadControl(boolean threadControl) {
		this._threadControl = threadControl;
		this._has_threadControl = true;

	} //--- setThreadControl


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setTimeout
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: timeout new value for field
	//
	//--------------------------------------------------------------------------
	public void setTimeout(int timeout) {
		this._timeout = timeout;
		// Stores and flags the value in that order. A later deleteTimeout() clears only the flag.
		this._has_timeout = true;

	} //--- setTimeout


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setUser
	//
	//	PURPOSE:    Set field
	//
	//	PARAMETERS: user new value for field
	//
	//--------------------------------------------------------------------------
	public void setUser(String user) {
		this._user = user;

	} //--- setUser


	//--------------------------------------------------------------------------
	//
	//	METHOD:     setValidationQuery
	//
	//	PURPOSE:    Set
	//
	//	PARAMETERS: value
	//
	//--------------------------------------------------------------------------
	public void setValidationQuery(String value) {
		this._validationQuery = value;

	} //--- setValidationQuery

} //--- LogicalConnection
