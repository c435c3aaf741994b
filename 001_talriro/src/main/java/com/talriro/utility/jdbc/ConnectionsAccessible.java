package com.talriro.utility.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What the 'public' connections need to see  (i.e. from packages currently in scope)
 * in @link DBPoolManager
 */
public interface ConnectionsAccessible 
{
	
	/**
	 * The overloads choose a connection by logical connection, pool name, both, or pool name and
	 * user.
	 */
	Connection getConnection(LogicalConnection logicalConnection)  throws SQLException;
	Connection getConnection(String dbPoolName)                    throws SQLException;
	Connection getConnection(LogicalConnection logicalConnection, String dbPoolName)   throws SQLException;
	Connection getConnection(String dbPoolName, String user)   throws SQLException;
}
