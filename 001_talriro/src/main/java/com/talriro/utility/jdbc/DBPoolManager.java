package com.talriro.utility.jdbc;

import com.talriro.utility.UtLocalization;
import com.talriro.utility.xml.DOMNodeData;
import com.talriro.utility.xml.DOMNodeReader;
import com.talriro.utility.xml.DOMUtilities;
import com.talriro.utility.xml.SchemaAttribute;
import com.talriro.utility.xml.SchemaComplexType;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Instances of this class manage database connections and support the possibility of 
 * multiple pools, each requiring its own set of configuration parameters. 
 * Sets of parameters for each pool in this manager are stored in the XML configuration files.
 * <p>
 * This manager supports dynamic configurations, it means the possibility to create 
 * new connection pools at runtime by using the {@link #addPool(LogicalConnection pool)}. All
 * the pools of this manager support thread control and the time out of validity for every connection,
 * it means that if a connection is not closed in a specified time, all its statements will be canceled 
 * and the garbage collector will return it into the pool.
 * All the pools can be accessed by using their unique name.
 */
public class DBPoolManager implements ConnectionsAccessible{
	/**
	 * Used only to format the current time and the deadline in Card dumps.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");	
	/**
	 * Maps each pool name to at most one data source; addPool rejects a second entry under the
	 * same name.
	 */
	private  Hashtable<String, BasicDataSourceSupport> dbPools;

	private static final String INFO_CARD_ADDED = 
		"<DBPoolManager> Info! Card was Added: ";
	private static final String INFO_CARD_REMOVED =
		"<DBPoolManager> Info! Card was Removed: ";
	private static final String ERROR_USER_CONNECTION_LIMIT =
		UtLocalization.getLocalization().getMessage("conn_limit_reached");
	private static final String ERROR_MES_DUPLICATE_ENTRY =
		UtLocalization.getLocalization().getMessage("pool_duplicate");
	private static final String ERROR_MES_POOL_NOT_FOUND =
		UtLocalization.getLocalization().getMessage("pool_not_found");
	private static final String ERROR_RUN =
		"<DBPoolManager> Error! In the run()!";
	private static final String ERROR_THREAD_HAS_CONECTION =
		UtLocalization.getLocalization().getMessage("conn_used");
	private static final String WARNING_CONECTION_TIMEOUT =
		"<DBPoolManager> Warning! The connection was not closed in timeout, all statements are canceled, the garbage collector will return the connection into the pool!";
	private static final String WARNING_THREAD_DIDNOT_CLOSE_CONECTION =
		"<DBPoolManager> Warning! The Thread did not close connection!";
	
	private static final int MIN_SLEEP = 1000;
	private static final int NORM_SLEEP = 5000;
	private static final int MAX_SLEEP = 60000;
	
	/**
	 * Static, so every manager's init replaces the logger used by all instances and all Cards.
	 */
	protected static Logger logger = null;

	/**
	 * Initializes fields.
	 */
	protected void init(Logger aLogger){
		// Without a logger, the class logger of DBPoolManager is used.
		if (aLogger == null)
			logger = Logger.getLogger(DBPoolManager.class);
		else
			logger = aLogger;		
		dbPools = new Hashtable<String, BasicDataSourceSupport>();
	}
	
	/**
	 * Creates a manager without any connection pools. A connection pool can be added later by using 
	 * {@link #addPool(LogicalConnection aPool)}
	 */
	public DBPoolManager(){
		init(null);
	}
	/**
	 * Creates a manager without any connection pools. A connection pool can be added later by using 
	 * {@link #addPool(LogicalConnection aPool)}
	 * @param aLogger logger for messages
	 */
	public DBPoolManager(Logger aLogger){
		init(aLogger);
	}
	
	/**
	 * Creates a manager with connection pools, which parameters are read from the specified configuration file.
	 * @param configXMLFileReader  reader with configurations
	 * @throws SQLException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public DBPoolManager(Reader configXMLFileReader)throws SQLException, SAXException, IOException, ParserConfigurationException{
		init(null);
		initialization(configXMLFileReader);		
	}
	
	/**
	 * Creates a manager with connection pools, which parameters are read from the specified configuration file.
	 * @param configXMLFileReader  reader with configurations
	 * @param aLogger logger for messages
	 * @throws SQLException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public DBPoolManager(Reader configXMLFileReader, Logger aLogger)throws SQLException, SAXException, IOException, ParserConfigurationException{
		init(aLogger);
		initialization(configXMLFileReader);		
	}
	
	/**
	 * Reads parameters of connection pools from the specified configuration file and use them for creating 
	 * connection pools
	 * @param configXMLFileReader configuration file
	 * @throws SQLException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	protected void initialization(Reader configXMLFileReader)throws SQLException, SAXException, IOException, ParserConfigurationException{
		// Pools are added in list order; the first duplicate name throws and leaves the pools
		// added before it registered.
		Iterator iterator = getLogicalConnections(configXMLFileReader).iterator();
		while (iterator.hasNext()){
			LogicalConnectionDesc pool = (LogicalConnectionDesc)iterator.next();
			BasicDataSourceSupport bds = createBasicDataSourceSupport(pool);
			addPool(pool.getName(), bds);
		}
	}
	
	/**
	 * creates BasicDataSourceSupport for a specified LogicalConnection
	 * @param pool parameters of the pool
	 * @return configured data source
	 * @throws SQLException
	 */
	protected BasicDataSourceSupport createBasicDataSourceSupport(LogicalConnection pool)throws SQLException{
		// Each pool gets its own Repository, so cards, per-user counts and the checker thread are
		// kept per pool.
		Repository repository = new Repository();
		BasicDataSourceSupport bds = new BasicDataSourceSupport(pool.getName(), repository, logger);
		bds.setDriverClassName(pool.getDriver());
		bds.setUrl(pool.getConnectString());
		bds.setUsername(pool.getUser());
		bds.setPassword(pool.getPassword());
		bds.setMaxActive(pool.getMaxActive());
		bds.setMaxActivePerUser(pool.getMaxActivePerUser());
		bds.setMaxIdle(pool.getMaxIdle());
		// Configured in seconds: 5 becomes 5000 ms, and the default -1 becomes -1000.
		bds.setMaxWait(pool.getMaxWait()*1000);
		bds.setThreadControl(pool.getThreadControl());
		// Timeout is in seconds: 30 gives a 30000 ms deadline per connection and a 30000 ms
		// eviction interval. With 0 or less, neither is set, and Card then tracks no deadline and
		// counts no per-user connections.
		int timeOut = pool.getTimeout();
		if (timeOut > 0){
			bds.setTimeOutSupport(timeOut*1000);
			bds.setTimeBetweenEvictionRunsMillis(timeOut*1000);
		}
		// Passed on unchanged, in seconds, as DataSource.setLoginTimeout expects.
		timeOut = pool.getLoginTimeout();
		if (timeOut > 0) {
			bds.setLoginTimeout(timeOut);
		}
		bds.setDefaultAutoCommit(pool.getDefaultAutoCommit());
		bds.setDefaultReadOnly(pool.getDefaultReadOnly());		
		// A null query throws NullPointerException here; a blank or whitespace-only one leaves the
		// validation query unset.
		String str = pool.getValidationQuery().trim();
		if(str.length() > 0){
			bds.setValidationQuery(str);
		}
		bds.setAccessToUnderlyingConnectionAllowed(true);
		
		return bds;
	}
	
	/**
	 * Returns connection from the pool that is specified by the name of connection in this pool,
	 * creating the pool first if it is not known yet
	 * @param pool the next connection will be taken from this pool
	 * @return connection that was taken from the specified pool
	 * @throws java.sql.SQLException
	 */
	public Connection getConnection(LogicalConnection pool)throws SQLException{
		return getConnection(pool, null);
	}
	
	/**
	 * Returns connection from the pool that is specified by the name of connection in this pool,
	 * creating the pool first if it is not known yet
	 * @param pool the next connection will be taken from this pool
	 * @param userId name of user who is going to use the next connection
	 * @return connection that was taken from the specified pool
	 * @throws java.sql.SQLException
	 */
	public Connection getConnection(LogicalConnection pool, String userId)throws SQLException{
		// A pool already registered under this name is used as is, even if the other parameters of
		// pool differ.
		String poolName = pool.getName();
		Object o = dbPools.get(poolName);
		if (o == null){
			BasicDataSourceSupport bds = createBasicDataSourceSupport(pool);
			addPool(poolName, bds);
		}
		return getConnection(poolName, userId);
	}
	
	/**
	 * Returns connection from the pool that is specified by the name
	 * @param poolName name of the pool from which the next connection is wanted
	 * @return connection that was taken from the specified pool
	 * @throws java.sql.SQLException
	 */
	public Connection getConnection(String poolName)throws SQLException{
		return getConnection(poolName, null);
	}
	
	/**
	 * Returns connection from the pool that is specified by the name
	 * @param poolName name of the pool from which the next connection is wanted
	 * @param userId name of user who is going to use the next connection
	 * @return connection that was taken from the specified pool
	 * @throws java.sql.SQLException
	 */
	public Connection getConnection(String poolName, String userId)throws SQLException{
		Object o = dbPools.get(poolName);
		if (o == null)
			throw new SQLException(ERROR_MES_POOL_NOT_FOUND+" <"+poolName+">");
		if (o instanceof BasicDataSourceSupport){
			BasicDataSourceSupport bds = (BasicDataSourceSupport)o;
			Connection con = null;
			// Checked before borrowing, so a thread that still holds an open connection from this
			// pool gets an exception and borrows nothing.
			if (bds.hasThreadControl())
				bds.repository.doThreadControl();
			// Borrows the connection and records a Card for it in one step.
			con = (Connection)bds.repository.registerConnection(userId);
			return con;
		}
		return ((DataSource)o).getConnection();
	}
	
	/**
	 * Returns the pool that is specified by the name
	 * @param poolName name of pool
	 * @return pool
	 * @throws java.sql.SQLException
	 */
	protected DataSource getPool(String poolName)throws SQLException{
		Object o = dbPools.get(poolName);
		if (o == null)
			throw new SQLException(ERROR_MES_POOL_NOT_FOUND+" <"+poolName+">");
		return (DataSource)o;
	}
	
	/**
	 * @param poolName name of the new pool
	 * @param pool new  pool
	 * @throws java.sql.SQLException if a pool with this name is already known
	 */
	private void addPool(String poolName, BasicDataSourceSupport pool)throws SQLException{
		// The existing entry is kept when the name is taken.
		if (dbPools.containsKey(poolName))		
			throw new SQLException(ERROR_MES_DUPLICATE_ENTRY+" <"+poolName+">");
		dbPools.put(poolName, pool);
	}

	/**
	 * Adds new connection pool to the manager through its set of parameters (LogicalConnection)
	 * @param pool LogicalConnection
	 * @throws SQLException
	 */
	public void addPool(LogicalConnection pool)throws SQLException{
		String poolName = pool.getName();
		// Checked before the data source is built, so a duplicate name creates nothing.
		Object o = dbPools.get(poolName);
		if (o != null)
			throw new SQLException(ERROR_MES_DUPLICATE_ENTRY+" <"+poolName+">");
		BasicDataSourceSupport bds = createBasicDataSourceSupport(pool);
		addPool(poolName, bds);
	}
	
	/**
	 * Cancels all connections that were taken from the specified pool
	 * @param poolName name of the pool
	 */
	public void cancelAndCloseAll(String poolName){
		cancelAndCloseAll(poolName, null);
	}
	
	/**
	 * Cancels the connections that were taken from the specified pool
	 * @param poolName name of the pool
	 * @param userId only connections of this user are canceled; null cancels all
	 */
	public void cancelAndCloseAll(String poolName, String userId){
		Object o = dbPools.get(poolName);
		// An unknown pool name is ignored silently.
		if (o == null)
			return;
		if (o instanceof BasicDataSourceSupport){
			BasicDataSourceSupport bds = (BasicDataSourceSupport)o;
			bds.repository.cancelAll(userId);
		}
	}
	
	/**
	 * Returns names of all connection pools found in this manager
	 * @return array of names of pools
	 */
	public String[] getAllDbPoolNames(){
		// Returns a new array; the order follows the Hashtable and is unspecified.
		return (String[])dbPools.keySet().toArray(new String[]{});
	}
	
	/**
	 * Record of one borrowed connection: owner thread, optional deadline and the key of its
	 * per-user count. The constructor adds itself to the repository's lists, so it must run while
	 * holding the repository's lock.
	 */
	private class Card{
		protected final long waitTime;
		protected final long deadTime;		
		protected final boolean timeOutSupport;
		private final String poolName;
		protected final String userId;
		protected final PoolableConnectionSupport con;
		protected final Thread ownerThread;
		protected final Repository repository;
		protected String key = null;
		private Card(PoolableConnectionSupport aCon, String aPoolName, Repository aRepository, 
				long timeOut, String anUserId, int connectionsLimitPerUserId,Thread currentThread)throws SQLException{
			repository = aRepository;
			// Deadlines and per-user counting happen only when the pool has a timeout.
			if (timeOut > 0){
				if (anUserId != null){
					// The count key is user id plus pool name, e.g. "u1" and "p1" give "u1p1".
					key = anUserId+aPoolName;
					Object o = aRepository.userLimits.get(key);
					int limit = (o != null)? ((Integer)o).intValue(): 0;
					// A limit below 1, such as the default -1, means no limit. With limit 2, the
					// first two borrows raise the count to 1 and 2; the third sees 2 >= 2 and
					// throws before anything is registered.
					if (connectionsLimitPerUserId >= 1 && limit >= connectionsLimitPerUserId){
						if (connectionsLimitPerUserId > 0)
							throw new SQLException(ERROR_USER_CONNECTION_LIMIT+" User <"+anUserId+"> Limit <"+limit+"> Pool <"+aPoolName+">");
					} else {
						aRepository.userLimits.put(key, new Integer(limit+1));
					}
				}
				timeOutSupport = true;				
				// Example: timeout 30000 at creation time t gives deadline t + 30000.
				deadTime = System.currentTimeMillis()+timeOut;
				waitTime = timeOut;
			} else {
				timeOutSupport = false;
				deadTime = 0;
				waitTime = 0;
			}			
			poolName = aPoolName;
			userId = anUserId;
			ownerThread = currentThread;
			con = aCon;
			// The three lists grow together, so one index names the same card, owner and
			// connection in each; connectionClosing depends on this.
			repository.cards.add(this);
			repository.connectionsOwners.add(currentThread);
			repository.connectionsForControl.add(aCon);
			// The checker thread is started on demand; run() clears killer under the same lock
			// when it stops, so the next card starts a new one.
			if (repository.killer == null){
				repository.killer = new Thread(aRepository);
				repository.killer.start();
			}
			if (logger.isDebugEnabled())
				logger.debug(INFO_CARD_ADDED+this);
		}
		
		/**
		 * Without a timeout deadTime is 0, so Deadline prints the start of the epoch.
		 */
		public String toString(){
			return "\n----------- Card info -----------"+
			"\nRepository Name           = "+poolName+
			"\nUser ID                   = "+userId+			
			"\nOwner Thread              = "+ownerThread+
			"\nConnection                = "+con.getDelegate()+
			"\nCurrent Time              = "+sdf.format(new Date())+
			"\nLife Duration (sec)       = "+(waitTime/1000)+
			"\nDeadline                  = "+sdf.format(new Date(deadTime))+
			"\nControl of Deadline       = "+timeOutSupport+
			"\n   --- Card's repository info ---"+
			"\n   Cards' array size         = "+repository.cards.size()+
			"\n   User's Connections(Cards) = "+(key == null?"unknown":repository.userLimits.get(key))+
			"\n---------------------------------";
		}
	}
	
	/**
	 * Per-pool bookkeeping of borrowed connections, and the checker thread that closes connections
	 * of ended threads and cancels overdue ones.
	 */
	protected class Repository implements ConnectionClosingListener, Runnable {

		private Date dateStart = new Date();
		private Date dateEnd = new Date();
		private BasicDataSourceSupport dbPool = null;
		private String dbPoolName=null;
		protected ArrayList<Card> cards = new ArrayList<Card>();
		protected ArrayList<Thread> connectionsOwners = new ArrayList<Thread>();
		protected ArrayList<PoolableConnectionSupport> connectionsForControl = new ArrayList<PoolableConnectionSupport>();
		protected HashMap<String,Integer> userLimits = new HashMap<String,Integer>();
		protected Thread killer = null;

		protected void setDBPool(String a_dbPoolName, BasicDataSourceSupport a_dbPool){
			dbPoolName = a_dbPoolName;
			dbPool = a_dbPool;
		}

		/**
		 * The connection is borrowed outside the lock and recorded under it. If Card throws, for
		 * example when the user limit is reached, the borrowed connection is closed before the
		 * exception is rethrown.
		 */
		protected Connection registerConnection(String userId)throws SQLException{
			Connection con = null;
			try{				
				con = dbPool.getConnection();
				synchronized (this){
					new Card((PoolableConnectionSupport)con, dbPoolName, this, dbPool.getTimeOutSupport(), userId, dbPool.getMaxActivePerUser(), Thread.currentThread());
				}
				return con;				
			} catch (SQLException sqle){
				if (con != null && !con.isClosed()){
					try{
						con.close();
					} catch(Exception e){}
				}
				throw sqle;
			}			
		}
		
		public void connectionClosing(CloseEvent closeEvent){
			synchronized (this){
				// indexOf compares with equals; the index found is also valid for cards and
				// connectionsOwners.
				int index = connectionsForControl.indexOf(closeEvent.getSource());
				if (index > -1){ // finding the connection, that was closed, and removing card from the list				
					Card card = (Card)cards.remove(index);
					connectionsOwners.remove(index);
					connectionsForControl.remove(index);
					// Only cards that were counted carry a key, so only their count is
					// decremented.
					if (card.key!=null){
						Object o2 = userLimits.get(card.key);
						int amount = ((Integer)o2).intValue()-1;
						userLimits.put(card.key, new Integer(amount));
					}
					if (logger.isDebugEnabled())
						logger.debug(INFO_CARD_REMOVED + card);
				}
			}
		}

		/**
		 * All bookkeeping happens in connectionClosing.
		 */
		public void connectionClosed(CloseEvent closeEvent) {
			
		}
		
		/**
		 * Checks all cards in each pass. Interruption does not stop the loop; it ends only when no
		 * cards remain.
		 */
		public void run(){
			long sleepTime = -1;
			boolean callGC;
			while(true){
				callGC = false;							 
				Card[] cards_array = null;
				int cards_size = 0;
				// The cards are copied under the lock, and close and cancel run on the copy
				// without holding it.
				synchronized (this){
					cards_size = cards.size();
					// killer is cleared while holding the lock, so a Card created after this point
					// starts a new thread.
					if (cards_size == 0) {
						killer = null;
						break;
					} else {						
						cards_array = new Card[cards_size];
						System.arraycopy(cards.toArray(), 0, cards_array, 0, cards_size);
					}					
				}				
				for (int i = 0; i < cards_size;i++){
					long currTime = System.currentTimeMillis();
				    try{				    	
						// The owner thread ended while the connection was still open, so it is
						// closed here.
						if (!cards_array[i].ownerThread.isAlive() && !cards_array[i].con.isClosed()){
							// the Thread did not close the connection!!
							if (logger.isDebugEnabled())
								logger.debug(WARNING_THREAD_DIDNOT_CLOSE_CONECTION+cards_array[i]);
							cards_array[i].con.close();
						} else if(cards_array[i].timeOutSupport && cards_array[i].deadTime < currTime){
							// the connection was not closed in the timeout, all statements are cancelled, the garbage collector will return the connection into the pool
							dateStart.setTime(cards_array[i].deadTime - cards_array[i].waitTime);
							dateEnd.setTime(currTime);
							if (logger.isDebugEnabled())
								logger.debug(WARNING_CONECTION_TIMEOUT + cards_array[i]);
							// The connection is only cancelled; its card stays until the
							// connection is closed.
							cards_array[i].con.cancel();
							callGC = true;											
						}
				    } catch (SQLException sqlEx) {
						if (logger.isDebugEnabled())
							logger.debug(ERROR_RUN+cards_array[i], sqlEx);
				    }
				}
				// At most one gc request per pass, however many connections were cancelled.
				if (callGC)
					System.gc();
				try{					
					if (cards_size > 0 && sleepTime > 0){						
						sleepTime = Math.max(cards_array[0].waitTime / 3, MIN_SLEEP);
						sleepTime = Math.min(sleepTime, MAX_SLEEP);
						Thread.sleep(sleepTime);
					} else					
						Thread.sleep(NORM_SLEEP);									
				} catch (InterruptedException enEx){					
				}				
			}
			if (callGC)
				System.gc();
		}	

		/**
		 * Throws if the calling thread already holds an open connection from this pool.
		 */
		protected void doThreadControl()throws SQLException{
			Card card = null;
			Thread currentThread = Thread.currentThread();
			synchronized (this){
				// indexOf gives the thread's first card; later cards can belong to it too, so the
				// scan continues from there.
				int index = connectionsOwners.indexOf(currentThread);
				if (index > -1){
					int size = cards.size();
					for(int i = index; i < size; i++){
						card = (Card)cards.get(i);
						if (card.ownerThread.isAlive() && card.ownerThread.equals(currentThread) && !card.con.isClosed())
							throw new SQLException(ERROR_THREAD_HAS_CONECTION+card);
					}
				}
			}
		}
		
		/**
		 * Calls cancel() on the connections of userId, or on all of them when userId is null.
		 * Cards stay registered until the connections are closed.
		 */
		protected void cancelAll(String userId){
			Card[] cards_arr = null;
			synchronized (this){
				cards_arr = new Card[cards.size()];
				System.arraycopy(cards.toArray(), 0, cards_arr, 0, cards_arr.length);
				for(int i = 0; i < cards_arr.length; i++){
					if (userId == null || userId.equals(cards_arr[i].userId))
						cards_arr[i].con.cancel();
				}
			}
		}		
	}	
	/**
	 * Defaults: maxActivePerUser -1 disables the per-user limit, and timeout 0 disables deadlines
	 * and per-user counting.
	 */
	private static final SchemaComplexType LOGICAL_CONNECTION_DESC = new SchemaComplexType(
		// Parameters
		SchemaAttribute.stringAttributeBuilder("name", true).build(),
		SchemaAttribute.stringAttributeBuilder("user", true).build(),
		SchemaAttribute.stringAttributeBuilder("password", true).build(),
		SchemaAttribute.stringAttributeBuilder("driver", true).build(),
		SchemaAttribute.stringAttributeBuilder("connectString", true).build(),
		SchemaAttribute.shortAttributeBuilder("maxActive", false).defaultValue(0L).build(),
		SchemaAttribute.shortAttributeBuilder("maxActivePerUser", false).defaultValue(-1L).build(),
		SchemaAttribute.shortAttributeBuilder("maxIdle", false).defaultValue(0L).build(),
		SchemaAttribute.integerAttributeBuilder("timeout", false).defaultValue(0L).build(),
		SchemaAttribute.integerAttributeBuilder("maxWait", false).defaultValue(-1L).build(),
		SchemaAttribute.booleanAttributeBuilder("threadControl", false).defaultValue(Boolean.FALSE).build(),
		SchemaAttribute.booleanAttributeBuilder("defaultAutoCommit", false).defaultValue(Boolean.TRUE).build(),
		SchemaAttribute.booleanAttributeBuilder("defaultReadOnly", false).defaultValue(Boolean.FALSE).build(),
		SchemaAttribute.integerAttributeBuilder("loginTimeout", true).build(),
		SchemaAttribute.stringAttributeBuilder("validationQuery", true).build());

	/**
	 * reads configurations from the configuration file and returns a list of LogicalConnectionDesc
	 * @param fileReader reader with configurations that will be used for creating LogicalConnectionDesc 
	 * @return list of LogicalConnectionDesc
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static List<LogicalConnectionDesc> getLogicalConnections(Reader fileReader) throws SAXException, IOException, ParserConfigurationException {
		List<LogicalConnectionDesc> connections = new ArrayList<LogicalConnectionDesc>();
		// The root element must be DbConnectionPoolConf.
		Element root = DOMUtilities.getRootElement(fileReader, "DbConnectionPoolConf");
		DOMNodeReader domNodeReader = new DOMNodeReader();
		// Each LogicalConnectionDesc child gives one description; with none the list is empty.
		for (Element conElement : DOMUtilities.getChildElementsByTagName(root,
				"LogicalConnectionDesc")) {
			DOMNodeData data = domNodeReader.unmarshalDOMNode(conElement,
					LOGICAL_CONNECTION_DESC);
			LogicalConnectionDesc conDesc = new LogicalConnectionDesc();
			conDesc.setName((String) data.getAttributeValue("name"));
			conDesc.setUser((String) data.getAttributeValue("user"));
			conDesc.setPassword((String) data.getAttributeValue("password"));
			conDesc.setDriver((String) data.getAttributeValue("driver"));
			conDesc.setConnectString((String) data.getAttributeValue("connectString"));
			// The casts follow the schema types: short attributes come back as Short, integer ones
			// as Integer.
			conDesc.setMaxActive((Short)data.getAttributeValue("maxActive"));
			conDesc.setMaxActivePerUser((Short)data.getAttributeValue("maxActivePerUser"));
			conDesc.setMaxIdle((Short)data.getAttributeValue("maxIdle"));
			conDesc.setTimeout((Integer)data.getAttributeValue("timeout"));
			conDesc.setMaxWait((Integer)data.getAttributeValue("maxWait"));
			conDesc.setThreadControl((Boolean)data.getAttributeValue("threadControl"));
			conDesc.setDefaultAutoCommit((Boolean)data.getAttributeValue("defaultAutoCommit"));
			conDesc.setDefaultReadOnly((Boolean)data.getAttributeValue("defaultReadOnly"));
			conDesc.setLoginTimeout((Integer)data.getAttributeValue("loginTimeout"));
			conDesc.setValidationQuery((String)data.getAttributeValue("validationQuery"));
			connections.add(conDesc);
		}
		return connections;
	}
}
