/*
 * Wraps a pooled DBCP connection as a plain JDBC Connection that refuses use after close,
 * remembers the most recent statement of each kind so another thread can cancel it, and tells an
 * optional listener before and after it closes the pooled connection. Nearly every Connection call
 * first runs the closed check and then forwards to the wrapped DelegatingConnection, while the
 * JDBC 4.1 calls go to its innermost delegate instead. close() and finalize() share the
 * useFinalize flag, so this object closes the wrapped connection at most once, whichever of them
 * runs first. The statement fields are written by the create and prepare methods and read and
 * cleared by cancel().
 */
package com.talriro.utility.jdbc;

import com.talriro.utility.UtLocalization;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.log4j.Logger;

/**
 * Every Connection method is written out by hand here; the isolation constants below only repeat
 * the values of Connection under this class's name.
 */
public class PoolableConnectionSupport implements Connection {

	/**
	 * A constant indicating that transactions are not supported.
	 */
	public static final int TRANSACTION_NONE             = Connection.TRANSACTION_NONE ;

	/**
	 * A constant indicating that falling direct writes may be read within the
	 * same transaction that created them, but not by
	 * other transactions sharing the same connection (dirty reads).
	 */
	public static final int TRANSACTION_READ_UNCOMMITTED = Connection.TRANSACTION_READ_UNCOMMITTED;

	/**
	 * A constant indicating that falling direct writes are not available
	 * until the transaction has been committed (prevents dirty reads).
	 */
	public static final int TRANSACTION_READ_COMMITTED   = Connection.TRANSACTION_READ_COMMITTED;

	/**
	 * A constant indicating that falling reader locks must be acquired to
	 * read the data, and held until the transaction has
	 * been committed.  Non-repeatable reads and phantom reads can occur.
	 */
	public static final int TRANSACTION_REPEATABLE_READ  = Connection.TRANSACTION_REPEATABLE_READ;

	/**
	 * A constant indicating that range locks must be acquired when
	 * reading the data, and held until the transaction has
	 * been committed: prevents phantom reads.  This level
	 * includes the prohibitions in <code>TRANSACTION_REPEATABLE_READ</code>
	 * and further prohibits the situation where one transaction
	 * reads all rows that satisfy a <code>WHERE</code>
	 * condition, a second transaction inserts a row that satisfies that
	 * <code>WHERE</code> condition, and the first transaction
	 * rereads for the same condition, spending the phantom row.
	 */
	public static final int TRANSACTION_SERIALIZABLE     = Connection.TRANSACTION_SERIALIZABLE;

    /**
     * Target of all forwarded calls; per the debug messages in finalize(), calling close() on it
     * is what returns the connection to the pool.
     */
    private DelegatingConnection con;

    /**
     * Hold only the newest statement of each kind: each create or prepare call overwrites its
     * field, so cancel() reaches the latest one and not every open statement.
     */
    private Statement lastAliveStatement;
    private PreparedStatement lastAlivePreparedStatement;
    private CallableStatement lastAliveCallableStatement;
    /**
     * Package-private; close() sets it to null after the second notification, so repeated close
     * calls notify no one.
     */
    ConnectionClosingListener connectionClosingListener;

    /**
     * cancel() and finalize() call this logger without a null check, so a null logger passed to
     * the constructor fails once those paths reach logging.
     */
    private Logger logger = null;
    /**
     * Set only by close(); once true, every method that runs isConnectionClosed() throws.
     */
    private boolean closed = false;
    /**
     * True until close() or finalize() has handed con its close call; it keeps the two from
     * closing con twice.
     */
    private boolean useFinalize = true;
    private static final String ERROR_CANCEL = "<DBPoolManager.PoolableConnectionSupport> Error by cancel operation!";

    /**
     * Throws when close() has run. The finalize() call first closes con if close() stopped before
     * doing so, for example when the listener's connectionClosing threw and left useFinalize true.
     */
    private void isConnectionClosed() throws SQLException {
        if (closed) {
            finalize();
            throw new SQLException(UtLocalization.getLocalization().getMessage("conn_closed"));
        }
    }

    /**
     * Stores the references as given; cl may be null, which close() checks before each
     * notification.
     */
    public PoolableConnectionSupport(DelegatingConnection con, ConnectionClosingListener cl, Logger logger) {
        this.con = con;
        this.connectionClosingListener = cl;
        this.logger = logger;
    }

	/**
	 * Closes the connection.
	 *
	 * <p><B>Note:</B> A <code>Connection</code> object is automatically closed when it is
	 * garbage collected. Certain fatal errors also result in a closed
	 * <code>Connection</code> object.
	 *
	 * @exception SQLException SQL exception.
	 *
	 */
    public void close() throws SQLException {
        // Set before anything else, so that even if the listener or con.close() throws, later
        // calls on this wrapper are refused.
        closed = true;
        // One event object serves both notifications, so the listener sees the same CloseEvent
        // before and after con is closed.
        CloseEvent ce = null;
        if (connectionClosingListener != null) {
            ce = new CloseEvent(this);
            connectionClosingListener.connectionClosing(ce);
        }
        // useFinalize is cleared before con.close(), so if that close throws, finalize() will not
        // try again; on a repeated close() this block is skipped.
        if (useFinalize) {
            useFinalize = false;
            con.close();
        }
        if (connectionClosingListener != null) {
            connectionClosingListener.connectionClosed(ce);
            // Dropping the listener makes both notifications fire only once: a repeated close()
            // finds it null and skips them.
            connectionClosingListener = null;
        }

    }

	/**
	 * Cancel can be used by one thread to cancel a statement that
	 * is being executed by another thread.
	 *
	 */
	public void cancel() {
		// Each statement is cancelled in its own try, so a failure on one still lets the other two
		// be cancelled; errors are logged at debug level only and never reach the caller.
		try {
			if (this.lastAliveStatement != null)
				this.lastAliveStatement.cancel();
		} catch (SQLException sqle) {
			if (this.logger.isDebugEnabled())
				this.logger.debug(ERROR_CANCEL, sqle);
		}
		// Cleared even when cancel threw, so a later cancel() does not touch the same statement
		// again.
		this.lastAliveStatement = null;

		try {
			if (this.lastAlivePreparedStatement != null)
				this.lastAlivePreparedStatement.cancel();
		} catch (SQLException sqle) {
			if (this.logger.isDebugEnabled())
				this.logger.debug(ERROR_CANCEL, sqle);
		}
		this.lastAlivePreparedStatement = null;

		try {
			if (this.lastAliveCallableStatement != null)
				this.lastAliveCallableStatement.cancel();
		} catch (SQLException sqle) {
			if (this.logger.isDebugEnabled())
				this.logger.debug(ERROR_CANCEL, sqle);
		}
		this.lastAliveCallableStatement = null;
	} //--- cancel

    /**
     * Like most methods below, runs the closed check and then forwards the call unchanged to con.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        this.isConnectionClosed();
        con.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        this.isConnectionClosed();
        return con.isReadOnly();
    }

    /**
     * The delegate accessors skip the closed check and keep working after close().
     */
    public void setDelegate(Connection delegate) {
        con.setDelegate(delegate);

    }

    /**
     * Never throws for a closed wrapper: the flag is tested first, and the null test keeps
     * con.isClosed() from running on a null reference.
     */
    public boolean isClosed() throws SQLException {
        return closed || con == null ||  con.isClosed();
    }

    public Connection getDelegate() {
        return con.getDelegate();
    }

    public Connection getInnermostDelegate() {
        return con.getInnermostDelegate();
    }

    /**
     * This overload returns the statement without storing it in lastAliveStatement, so cancel()
     * does not reach it.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        this.isConnectionClosed();
        return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);

    }

    public Statement createStatement() throws SQLException {
        this.isConnectionClosed();
        // Storing the statement is what lets cancel(), called from another thread, reach it.
        this.lastAliveStatement = con.createStatement();
        return this.lastAliveStatement;
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        this.isConnectionClosed();
        this.lastAliveStatement = con.createStatement(resultSetType, resultSetConcurrency);
        return this.lastAliveStatement;
    }

    /**
     * Each prepareStatement overload overwrites lastAlivePreparedStatement, so after two prepares
     * only the second is cancellable.
     */
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        this.isConnectionClosed();
        this.lastAlivePreparedStatement = con.prepareStatement(sql, columnIndexes);
        return this.lastAlivePreparedStatement;
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        this.isConnectionClosed();
        this.lastAlivePreparedStatement = con.prepareStatement(sql, columnNames);
        return this.lastAlivePreparedStatement;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        this.isConnectionClosed();
        this.lastAlivePreparedStatement = con.prepareStatement(sql);
        return this.lastAlivePreparedStatement;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        this.isConnectionClosed();
        this.lastAlivePreparedStatement = con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        return this.lastAlivePreparedStatement;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        this.isConnectionClosed();
        this.lastAlivePreparedStatement = con.prepareStatement(sql, resultSetType, resultSetConcurrency);
        return this.lastAlivePreparedStatement;
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        this.isConnectionClosed();
        this.lastAlivePreparedStatement = con.prepareStatement(sql, autoGeneratedKeys);
        return this.lastAlivePreparedStatement;
    }

    /**
     * The prepareCall overloads record into lastAliveCallableStatement in the same way.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        this.isConnectionClosed();
        this.lastAliveCallableStatement = con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        return this.lastAliveCallableStatement;
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        this.isConnectionClosed();
        this.lastAliveCallableStatement = con.prepareCall(sql);
        return this.lastAliveCallableStatement;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        this.isConnectionClosed();
        this.lastAliveCallableStatement = con.prepareCall(sql, resultSetType, resultSetConcurrency);
        return this.lastAliveCallableStatement;

    }

    public void clearWarnings() throws SQLException {
        this.isConnectionClosed();
        con.clearWarnings();
    }

    /**
     * Transaction calls pass straight to con; after close() they throw from the check instead.
     */
    public void commit() throws SQLException {
        this.isConnectionClosed();
        con.commit();
    }

    public boolean getAutoCommit() throws SQLException {
        this.isConnectionClosed();
        return con.getAutoCommit();
    }

    public String getCatalog() throws SQLException {
        this.isConnectionClosed();
        return con.getCatalog();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        this.isConnectionClosed();
        return con.getMetaData();
    }

    public int getTransactionIsolation() throws SQLException {
        this.isConnectionClosed();
        return con.getTransactionIsolation();
    }

    public Map<String,Class<?>> getTypeMap() throws SQLException {
        this.isConnectionClosed();
        return con.getTypeMap();

    }

    public SQLWarning getWarnings() throws SQLException {
        this.isConnectionClosed();
        return con.getWarnings();
    }

    public String nativeSQL(String sql) throws SQLException {
        this.isConnectionClosed();
        return con.nativeSQL(sql);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        this.isConnectionClosed();
        con.rollback(savepoint);
    }

    public void rollback() throws SQLException {
        this.isConnectionClosed();
        con.rollback();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        this.isConnectionClosed();
        con.setAutoCommit(autoCommit);
    }

    public void setCatalog(String catalog) throws SQLException {
        this.isConnectionClosed();
        con.setCatalog(catalog);
    }

    public void setTransactionIsolation(int level) throws SQLException {
        this.isConnectionClosed();
        con.setTransactionIsolation(level);
    }

    public void setTypeMap(Map<String,Class<?>> map) throws SQLException {
        this.isConnectionClosed();
        con.setTypeMap(map);
    }

    public int getHoldability() throws SQLException {
        this.isConnectionClosed();
        return con.getHoldability();
    }

    public void setHoldability(int holdability) throws SQLException {
        this.isConnectionClosed();
        con.setHoldability(holdability);

    }

    public java.sql.Savepoint setSavepoint() throws SQLException {
        this.isConnectionClosed();
        return con.setSavepoint();
    }

    public java.sql.Savepoint setSavepoint(String name) throws SQLException {
        this.isConnectionClosed();
        return con.setSavepoint(name);
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        this.isConnectionClosed();
        con.releaseSavepoint(savepoint);
    }

    /**
     * Runs on garbage collection and from isConnectionClosed(); it closes con only if neither
     * close() nor an earlier finalize() has, and con still reports open, clearing useFinalize
     * first so this happens once.
     */
    @Override
    public void finalize() {
        try {
            if (useFinalize && con != null && con.isClosed() == false) {
                useFinalize = false;
                if (this.logger.isDebugEnabled())
                    this.logger.debug("finalize(): return a connection into a pool.");
                con.close();
            }
        }
        catch (SQLException e) {
            // The failure is logged at debug level and swallowed, since finalize() declares no
            // exceptions.
            if (this.logger.isDebugEnabled())
                this.logger.debug("finalize(): error by returning a connection into a pool.", e);
        }
    }

    /*
    JDBC 4
     */


    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        // These JDBC 4 methods throw the unchecked UnsupportedOperationException rather than
        // SQLException, so callers catching only SQLException will not catch it.
        throw new UnsupportedOperationException();
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Clob createClob() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        // Unlike its neighbours, this one throws a plain RuntimeException.
        throw new RuntimeException("Not supported yet");
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new UnsupportedOperationException();
    }

    /**
     * isWrapperFor and unwrap also throw, so the wrapped connection is reached through
     * getDelegate() or getInnermostDelegate() instead.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }


    /*
    JDBC 4.1: DBCP 1.4 predates these, so they go to the innermost connection.
     */

    @Override
    public void setSchema(String schema) throws SQLException {
        // Goes past every DBCP wrapper layer straight to the innermost connection, after the usual
        // closed check.
        this.isConnectionClosed();
        getInnermostDelegate().setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        this.isConnectionClosed();
        return getInnermostDelegate().getSchema();
    }

    /**
     * Aborts the innermost connection, then closes this one as close() does, so the pool drops it.
     */
    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // The closed check runs first, so aborting an already closed wrapper throws instead of
        // aborting again.
        this.isConnectionClosed();
        getInnermostDelegate().abort(executor);
        // close() then marks this wrapper closed, notifies the listener and closes con, the same
        // as an ordinary close.
        close();
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        // The timeout is set on the innermost connection, not on con.
        this.isConnectionClosed();
        getInnermostDelegate().setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        this.isConnectionClosed();
        return getInnermostDelegate().getNetworkTimeout();
    }
}
