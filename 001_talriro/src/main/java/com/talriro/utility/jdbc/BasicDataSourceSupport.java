package com.talriro.utility.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.log4j.Logger;

/**
 * Pooled data source whose connections are always handed out wrapped in PoolableConnectionSupport,
 * bound to the shared repository and logger.
 */
public class BasicDataSourceSupport extends BasicDataSource {


    /**
     * Starts at -1; this class only stores the value.
     */
    private int  maxActivePerUser =  -1;
    /**
     * Zero or less means no time out, as the setter documents.
     */
    private long timeOutSupport   =   0; 
    private boolean threadControl = false;	    
	
    private String   dbPoolName;
    protected DBPoolManager.Repository repository;
    private Logger   logger;
    
	/**
	 * Creates the data source and registers it in the repository under its pool name.
	 * ____________________________________________________________<BR> 
	 */	
    BasicDataSourceSupport(String a_dbPoolName, 
    		DBPoolManager.Repository a_repository,
    		Logger    a_logger)
    {
        dbPoolName = a_dbPoolName;
        repository = a_repository;
        // The pool is registered before the logger is assigned, and a null repository throws a
        // NullPointerException here.
        repository.setDBPool(dbPoolName, this);        
        logger     = a_logger;
    }  

	/**
	 * Get the max active connection supported per user  any
	 * ____________________________________________________________<BR> 
	 */	
	public int getMaxActivePerUser()
	{
		return maxActivePerUser;
	}
	/**
	 * Set the Max active connection supported per user  
	 * ____________________________________________________________<BR> 
	 */	
	public void setMaxActivePerUser(int aMaxActivePerUser)
	{
		maxActivePerUser = aMaxActivePerUser;
	}
	/**
	 * Get the Time out supported by any.
	 * @return and int time out. if <  = 0  no time out 
	 * ____________________________________________________________<BR> 
	 */	
	public long getTimeOutSupport()
	{
		return timeOutSupport;
	}
	/**
	 * Set the Time out supported by any.
	 * @param aTimeOutSupport 
	 * aTimeOutSupport < = 0 means not time out , >0 its the time out supported by any
	 * connection allocated.
	 * ____________________________________________________________<BR> 
	 */	
	public void setTimeOutSupport(long aTimeOutSupport)
	{
		timeOutSupport = aTimeOutSupport;
	}
	
	/**
	 * Ask if the source has Thread control
	 * @return true if thread control is enabled
	 * ____________________________________________________________<BR> 
	 */	
	public boolean hasThreadControl()
	{
		return threadControl;
	}
	/**
	 * Set whether the source has Thread control
	 * @param isThreadControl.
	 *  
	 * ____________________________________________________________<BR> 
	 */	
	public void setThreadControl(boolean isThreadControl)
	{
		threadControl = isThreadControl;
	}

    /**
     * Overides {@link BasicDataSource#getConnection()},
     * returning the pooled connection wrapped in a {@link PoolableConnectionSupport}
     * together with the pool repository.
     * 
     */
    @Override
    public Connection getConnection() throws SQLException {
        // Throws ClassCastException if the pool hands out a connection that is not a
        // DelegatingConnection.
        DelegatingConnection con = (DelegatingConnection) super.getConnection();        
        // Each call builds a fresh wrapper around the pooled connection.
        return new PoolableConnectionSupport(con, repository, logger );
    }
    
	
}
