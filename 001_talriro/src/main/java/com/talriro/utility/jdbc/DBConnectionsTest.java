/*
 * Runs one JUnit test against pools db1 through db9 of a DBPoolManager that is built from the
 * xml/db_test.xml resource and shared by all instances. For each pool in turn it takes a
 * connection for a random user, inserts and later deletes a row keyed by the underlying pooled
 * connection, and closes the connection on only some passes, sleeping and requesting garbage
 * collection between pools.
 */
package com.talriro.utility.jdbc;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.TestCase;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class DBConnectionsTest extends TestCase {

	protected static DBPoolManager manager = null;
	protected static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	
	public DBConnectionsTest() {
		super();
	}

	public DBConnectionsTest(String arg0) {
		super(arg0);
	}
	
	protected void setUp() {
		init();
	}

	public void testStart() throws Exception {
		log(" --- START --- ");
		
		for( int i = 1; i< 10; i++){
			doDB("db" + i);
			java.lang.System.gc();
		}
		
		log(" ---- END ---- ");
	}	

	private void log(String msg){
		System.out.println("["+Thread.currentThread() + "] "+sdf.format(new Date()) + "  " + msg );
	}
	
	private void doDB(String poolName) throws InterruptedException, Exception{
		String str = null;
		try{
			log("wait con from ["+poolName + "]");
			// Math.random()/0.1 lies in [0, 10), and rounding gives 0 to 10, so eleven user names
			// are possible; for example, 0.96 gives 9.6 and then user_10.
			String user = "user_" + Math.round(Math.random()/0.1);
			Connection con = null;
			try{
				// A refusal by the pool, as under load, is logged and the pool is skipped. If setup
				// failed, manager is null, and the NullPointerException fails the test.
				con = (Connection) manager.getConnection(poolName,user);
			}catch(SQLException e){
				log(e.toString());
				return;
			}
			Statement st = con.createStatement();
			// The cast needs the manager to return a PoolableConnectionSupport, or a
			// ClassCastException fails the test; the delegate's text then serves as the row key.
			str = ((PoolableConnectionSupport)con).getDelegate().toString();
			
			log("got con from ["+poolName + "] user ["+user + "] connection [" + str + "]");
			
			// Each pool's database must already hold a connects table with a con column, and the
			// same text later picks the row to delete.
			st.execute("insert into connects values ('" + str + "')");
			
			log("inserted into connects values   ('" + str + "') in ["+poolName + "] user ["+user + "]");		
			Thread.sleep(1000);
			
			st.execute("delete from connects where con='" + str + "'");
			log("deleted from connects where con='" + str + "' in ["+poolName + "] user ["+user + "]");
			st.close();
			
			// randomly leave some connections open
			if( Math.random() * 2 >= 1 ){
				con.close();
				log("close connection [" + str + "] in ["+ poolName + "] user ["+user + "]");
			}
			
			Thread.sleep(2000);
		}catch(SQLException e){
			// Any SQL failure after the connection is obtained is rethrown with the pool and
			// connection text, which fails the test.
			throw new Exception("Exception in pool ["+poolName + "] connection [" + str + "] ",e);
		}
		
	}
	
	private static synchronized void init() 
    {
        try{
        	// Builds the shared manager once across all test instances. Errors are only printed,
        	// leaving it null, and doDB then fails.
        	if (manager == null ) {
            	InputStream fileIN = 
            		DBConnectionsTest.class.getResourceAsStream("xml/db_test.xml");
                Logger logger = Logger.getLogger(DBConnectionsTest.class);
                BasicConfigurator.configure();
                manager = new DBPoolManager(new InputStreamReader(fileIN) , logger); 
            }
        }catch (Exception e) {
        	e.printStackTrace();
         }        
    }
	
}
