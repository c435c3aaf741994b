package com.talriro.utility.jdbc;

import com.talriro.utility.UtLocalization;
import com.talriro.utility.xml.DOMNodeData;
import com.talriro.utility.xml.DOMNodeReader;
import com.talriro.utility.xml.DOMUtilities;
import com.talriro.utility.xml.SchemaAttribute;
import com.talriro.utility.xml.SchemaComplexType;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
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
public class DBPoolManager implements ConnectionsAccessible {

    /** Format used for dates in the card info.
    */
    protected SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /** 
    * Stores all BasicDataSourceSupport objects this class manages.
    */
    private Hashtable<String, BasicDataSourceSupport> dbPools;

    /*  ---------------------- MESSAGES START ------------------------ */
    /**
    * Info message.
    */
    private static final String INFO_CARD_ADDED = "<DBPoolManager> Info! Card was Added: ";
    private static final String INFO_CARD_REMOVED = "<DBPoolManager> Info! Card was Removed: ";
    /**
    * Error message.
    */
    private static final String ERROR_USER_CONNECTION_LIMIT =
	UtLocalization.getLocalization().getMessage("conn_limit_reached");
    /**
    * Error message.
    */
    private static final String ERROR_MES_DUPLICATE_ENTRY =
	UtLocalization.getLocalization().getMessage("pool_duplicate");
    /**
    * Error message.
    */
    private static final String ERROR_MES_POOL_NOT_FOUND =
	UtLocalization.getLocalization().getMessage("pool_not_found");
    /**
    * Error message.
    */
    private static final String ERROR_RUN = "<DBPoolManager> Error! In the run()!";
    /**
    * Error message.
    */
    private static final String ERROR_THREAD_HAS_CONECTION =
	UtLocalization.getLocalization().getMessage("conn_used");
    /**
    * Warning message.
    */
    private static final String WARNING_CONECTION_TIMEOUT = "<DBPoolManager> Warning! The connection was not closed in timeout, all statements are canceled, the garbage collector will return the connection into the pool!";
    /**
    * Warning message.
    */
    private static final String WARNING_THREAD_DIDNOT_CLOSE_CONECTION = "<DBPoolManager> Warning! The Thread did not close connection!";
    /*  ---------------------- MESSAGES END ------------------------ */

    /*  ---------------------- CONSTANTS START ------------------------ */
    /**
    * Sleep intervals of the thread monitoring a repository.
    */
    private final static int MIN_SLEEP = 1000; //milliseconds
    private final static int NORM_SLEEP = 5000; //milliseconds
    private final static int MAX_SLEEP = 60000; //milliseconds
    /*  ---------------------- CONSTANTS END ------------------------ */

    /**
    * The logger for this class.
    */
    protected static Logger logger = null;

    /**
     * Sets the logger for this connection pool manager and creates the pool table.
     *
     * @param aLogger the logger for this class. If a logger is not provided the system uses the class logger.
     */
    protected void init(Logger aLogger) {
        // logger is static, so each manager constructed replaces the logger used by every
        // instance, including its Card and Repository objects.
        if (aLogger == null) {
            logger = Logger.getLogger(DBPoolManager.class);
        } else {
            logger = aLogger;
        }
         dbPools = new Hashtable<String, BasicDataSourceSupport>();
    }

    /**
     * The default Constructor.
     */
    public DBPoolManager() {
        init(null);
    }

    /**
     * Constructor. Set the given logger for this connection pool manager.
     *
     * @param aLogger the logger for this class.
     */
    public DBPoolManager(Logger aLogger) {
        init(aLogger);
    }
    /**
     * Reads the configuration and registers one pool per LogicalConnectionDesc element, using the
     * class logger.
     */
    public DBPoolManager(Reader configXMLFileReader) throws SQLException, SAXException, IOException, ParserConfigurationException {
        init(null);
        initialization(configXMLFileReader);
    }

    /**
     * Constructor. Make initialization of the Connection Pool manager with field from an XML file
     * supplied through configXMLFileReader and set the given logger for this connection pool manager.
     *
     * @param configXMLFileReader a Reader object pointing to a configuration XML file
     * @param aLogger the logger for this class.
     */
    public DBPoolManager(Reader configXMLFileReader, Logger aLogger) throws SQLException, SAXException, 
        IOException, ParserConfigurationException {
        init(aLogger);
        initialization(configXMLFileReader);
    }
    /**
		 * Reads and parses XML configuration file, containing the pool information
		 * and creates the Apache Data Source objects.
     *
     * @param configXMLFileReader a Reader pointing to the configuration XML file.
	 * 
     * @exception SQLException if an error occurs during the creation of a
     * BasicDataSourceSupport object or during the adding to Hashtable of this
     * DataSources.
     */
    protected void initialization(Reader configXMLFileReader) throws SQLException, SAXException, 
        IOException, ParserConfigurationException {
        // Pools are added in file order; a repeated name throws at addPool, leaving the pools
        // before it registered.
        BasicDataSourceSupport bds = null;
        Iterator iterator = getLogicalConnections(configXMLFileReader).iterator();

        while (iterator.hasNext()) {
            LogicalConnection pool = (LogicalConnectionDesc) iterator.next(); // a DB Connection Parameters object
            bds = createBasicDataSourceSupport(pool);
            addPool(pool.getName(), bds);
        }

    }

    /**
     * Each pool gets its own Repository. timeout and maxWait are scaled by 1000, e.g. timeout 30
     * gives 30000 for both the timeout support and the eviction interval. A timeout of zero or
     * less leaves both unset, so cards get no deadline.
     */
    protected BasicDataSourceSupport createBasicDataSourceSupport(LogicalConnection pool) throws SQLException {
            Repository repository = new Repository();
            BasicDataSourceSupport bds = new BasicDataSourceSupport(pool.getName(),repository,logger);
            bds.setDriverClassName(pool.getDriver());
            bds.setUrl(pool.getConnectString());
            bds.setUsername(pool.getUser());
            bds.setPassword(pool.getPassword());
            // A maxActive of 0 or less means no limit; DBCP takes only a negative one so.
            bds.setMaxActive(pool.getMaxActive() > 0 ? pool.getMaxActive() : -1);
            bds.setMaxActivePerUser(pool.getMaxActivePerUser());
            bds.setMaxIdle(pool.getMaxIdle());
            bds.setMaxWait(pool.getMaxWait()*1000);
            bds.setThreadControl(pool.getThreadControl());
            int timeOut = pool.getTimeout();
            if(timeOut > 0){
                bds.setTimeOutSupport(timeOut*1000);
                bds.setTimeBetweenEvictionRunsMillis(timeOut*1000);
            }
            // loginTimeout is passed on unscaled, and only when positive.
            timeOut = pool.getLoginTimeout();
            if(timeOut > 0){
                bds.setLoginTimeout(timeOut);
            }
            bds.setDefaultAutoCommit(pool.getDefaultAutoCommit());
            bds.setDefaultReadOnly(pool.getDefaultReadOnly());
		  // trim() needs a non-null query; the schema marks validationQuery as required. A blank
		  // query leaves validation unset.
		  String validationQuery = pool.getValidationQuery().trim();
		  if(validationQuery.length() > 0) {
			  bds.setValidationQuery(validationQuery);
		  }
            // it is possible to unwrap the connection to the DB - get real connection to the DB ...
            bds.setAccessToUnderlyingConnectionAllowed(true);
            return bds;
    }
    /**
		 * Gets a connection from pool described by <code>pool</code>.
		 *
		 * @param pool object, keeping the information about pool that has to
		 * provide connection.
		 *
		 * @exception SQLException if an error occurs.
		 *
		 * @return a new connection.
		 */  
    public Connection getConnection(LogicalConnection pool) throws SQLException{
        return getConnection(pool, null);
    }
    /**
     * Gets a connection for the given user from the pool described by <code>pool</code>,
     * creating the pool first if it does not exist yet.
     *
     * @param pool object, keeping the information about the pool
     * @param userId  user identifier
     * @return a new connection.
     * @exception SQLException if an error occurs.
     */
     public Connection getConnection(LogicalConnection pool, String userId) throws SQLException{
        // The first call for a name creates the pool from these parameters; later calls reuse the
        // pool by name, so differing parameters in pool are then ignored. The check and the
        // creation hold the pools' lock, so threads asking at once create the pool once.
        BasicDataSourceSupport bds = null;
        String poolName = pool.getName();

        synchronized (dbPools) {
            Object existingPool = dbPools.get(poolName);
            if(existingPool == null) {
                bds = createBasicDataSourceSupport(pool);
                addPool(poolName, bds);
            }
        }
        return getConnection(poolName,userId);
    }
    public Connection getConnection(String poolName) throws SQLException{
        return getConnection(poolName,null);
    }
    /**
		 * Gets the connection from pool specified as <code>poolName</code>.
		 *
		 * @param poolName a <code>String</code> with the name of pool which
		 * connection is needed.
		 *
		 * @exception SQLException if an error occurs during connection operation.
	 * Error message contains text <code>pool_not_found</code> set in the <code>
	 * UtLocalization</code> class, if the pool with a given name does not exist in <code>
	 * DBPoolManager</code> class. Other SQLException is thrown while the connection
	 * is obtained from the pool.
	 *
		 * @return a new connection.
     */
    public Connection getConnection(String poolName, String userId) throws SQLException{
       
        Object existingPool = dbPools.get(poolName);
        if(existingPool == null) {
            throw new SQLException(ERROR_MES_POOL_NOT_FOUND + " <" + poolName + ">");
        } else if (existingPool instanceof BasicDataSourceSupport) {
            BasicDataSourceSupport bds = (BasicDataSourceSupport)existingPool;
				Connection con = null;
				// Thread control runs before a connection is taken, so a thread still holding an
				// open connection from this pool gets an SQLException and no new connection.
				if(bds.hasThreadControl()) {
					 bds.repository.doThreadControl();
				}
            // userId may be null; then no per-user count is kept for this connection.
            con = bds.repository.registerConnection(userId);
			   return con;
        } else {
            return ((DataSource)existingPool).getConnection();
        }
    }
    /* 
    	Returns a data source for the given pool name.
    */
    protected DataSource getPool(String poolName) throws SQLException {
        Object existingPool = dbPools.get(poolName);
        if(existingPool == null) {
            throw new SQLException(ERROR_MES_POOL_NOT_FOUND + " <" + poolName + ">");
        }
        return (DataSource)existingPool;
    }

    /* 
    	Adds a pool to the pool manager.
     * Throws an exception when a pool with the same name was already added.
    */
    private void addPool(String poolName, BasicDataSourceSupport pool) throws SQLException {
        // Names are unique; a second registration under the same name throws instead of replacing
        // the pool, also when two threads register at once.
        synchronized (dbPools) {
            if(dbPools.containsKey(poolName)) {
                throw new SQLException(ERROR_MES_DUPLICATE_ENTRY + " <" + poolName + ">");
            }
            dbPools.put(poolName, pool);
        }
    }

    /**
		 * Adds information about pool with parameters taken from <code>pool</code>
		 * object.
     *
     * @param pool <code>LogicalConnection</code> object passed from the
     * caller. A BasicDataSourceSupport object constructed from parameters kept in
     * the <code>pool</code> object is added to the pool manager.
     * 
     * @exception SQLException if an error occurs during call to methods of <code>
     * BasicDataSourceSupport</code> class, or when a pool with the given name
     * already exists.
     */
    public void addPool(LogicalConnection pool) throws SQLException {
        String poolName = pool.getName();
        BasicDataSourceSupport bds = null;
        Object existingPool = dbPools.get(poolName);
        if(existingPool == null) {
            bds = createBasicDataSourceSupport(pool);
            addPool(poolName, bds);
        } else {
            throw new SQLException(ERROR_MES_DUPLICATE_ENTRY + " <" + poolName + ">");
        }
    }

    /**
     * Cancels all connections of the pool, for all users.
	     * 
	     * @param poolName the <code>String</code> with the name of pool that
     * cancelation operation must be executed.
     *
     */
    public void cancelAndCloseAll(String poolName) {
        cancelAndCloseAll(poolName,null);
    }
    /**
     * Cancels all connections of the pool for the given user.
	     *
	     * @param poolName the <code>String</code> with the name of pool that
     * cancelation operation must be executed.
     * @param userId a <code>String</code> containing an identifier of user that
     * cancelation operation must be executed; <code>null</code> means all users.
     * 
     */
    public void cancelAndCloseAll(String poolName, String userId) {
        // An unknown pool name is ignored without an error.
        Object existingPool = dbPools.get(poolName);
        if(existingPool != null) {
            if (existingPool instanceof BasicDataSourceSupport) {
                BasicDataSourceSupport bds = (BasicDataSourceSupport)existingPool;
                bds.repository.cancelAll(userId);
            }
        }
    }

    public String[] getAllDbPoolNames() {
        // Returns a snapshot of the names; an empty array when no pool is registered.
        return dbPools.keySet().toArray(new String[]{});
    }

    /*
    	Class is used to store an info about pending connection.
    */
    private class Card {
        /**
         * A Card records one handed-out connection: its owner thread, its user and, with timeout
         * support, its deadline in milliseconds. It is an inner class so toString can use the
         * manager's sdf.
         */
        protected final long waitTime;
        protected final long deadTime;
        protected final boolean timeOutSupport;
        private final String poolName;
        protected final String userId;
        protected final PoolableConnectionSupport con;
        protected final Thread ownerThread;
        protected final Repository repository;
        protected String key = null;
        /**
         * Must run while holding the repository's lock, as registerConnection does; the limit
         * check, the list additions and the start of killer rely on it.
         */
        private Card(PoolableConnectionSupport aCon,
                     String aPoolName,
                     Repository aRepository,
                     long timeOut,
                     String anUserId,
                     int connectionsLimitPerUserId,
                     Thread currentThread) throws SQLException{
            repository = aRepository;
            if(timeOut > 0){
                // Per-user counting happens only with timeout support and a non-null user. The key
                // is the user id followed by the pool name, e.g. "bob" and "MAIN" give "bobMAIN".
                if(anUserId != null){
                    key = anUserId+aPoolName;
                    Object storedLimit = aRepository.userLimits.get(key);
                    int limit = storedLimit != null ? ((Integer)storedLimit).intValue() : 0;
                    // A limit below 1 means unlimited (maxActivePerUser defaults to -1). Otherwise
                    // the count may reach the limit: with limit 2 a user holds two connections and
                    // the third request throws.
                    if(connectionsLimitPerUserId < 1 || limit < connectionsLimitPerUserId){
                        aRepository.userLimits.put(key, new Integer(limit+1));
                    } else if(connectionsLimitPerUserId > 0) {
                        // Thrown before the card is stored, so nothing is added to the lists;
                        // registerConnection then closes the connection.
                        throw new SQLException(ERROR_USER_CONNECTION_LIMIT + " User <" + anUserId + "> Limit <" + limit + "> Pool <" + aPoolName +">");
                    }
                }
                timeOutSupport = true;
				    // e.g. timeOut 30000 gives a deadline 30 s after registration.
				    deadTime = System.currentTimeMillis() + timeOut;
                waitTime = timeOut;
            }else{
                timeOutSupport = false;
                deadTime = 0;
                waitTime = 0;
            }
            poolName = aPoolName;
            userId = anUserId;
            ownerThread = currentThread;
            con = aCon;

				// The three lists are parallel: index i in cards, connectionsOwners and
				// connectionsForControl describes the same connection, and connectionClosing
				// removes one index from all three.
				repository.cards.add(this);
				repository.connectionsOwners.add(currentThread);
				repository.connectionsForControl.add(aCon);
				// start the monitoring thread if none is running
		      if (repository.killer == null) {
					repository.killer = new Thread(aRepository);
               repository.killer.start();
				}
            if(logger.isDebugEnabled()){
                logger.debug(INFO_CARD_ADDED+this);
            }
        }
        @Override
        public String toString(){
            String now;
            String deadline;
            // The manager's date format is shared by the cards of all threads and not thread-safe.
            synchronized (sdf) {
                now = sdf.format(new Date());
                deadline = sdf.format(new Date(deadTime));
            }
            return "\n----------- Card info -----------"+
                "\nRepository Name           = "+poolName+
                "\nUser ID                   = "+userId+
                "\nOwner Thread              = "+ownerThread+
                "\nConnection                = "+con.getDelegate()+
                "\nCurrent Time              = "+now+
                "\nLife Duration (sec)       = "+waitTime/1000+
                "\nDeadline                  = "+deadline+
                "\nControl of Deadline       = "+timeOutSupport+
                "\n   --- Card's repository info ---"+
                "\n   Cards' array size         = "+ repository.cards.size()+
                "\n   User's Connections(Cards) = "+ (key == null ? "unknown" :(Serializable )repository.userLimits.get(key))+
                "\n---------------------------------";
        }
    }
    /*
    	Keeps track of the connections handed out by one pool and monitors them.
	 */
    protected class Repository implements ConnectionClosingListener, Runnable {
        /**
         * One per pool; tracks open connections, per-user counts and the monitor thread. The lists
         * and the map are changed only while holding this object's lock.
         */
        private  Date dateStart = new Date();
        private  Date dateEnd = new Date();
        private  BasicDataSourceSupport dbPool = null;
        private  String dbPoolName = null;
        protected ArrayList<Card> cards = new ArrayList<Card>();
        protected ArrayList<Thread> connectionsOwners = new ArrayList<Thread>();
        protected ArrayList<PoolableConnectionSupport> connectionsForControl = new ArrayList<PoolableConnectionSupport>();
        protected HashMap<String, Integer> userLimits = new HashMap<String, Integer>();
        protected Thread killer = null;

        protected void setDBPool(String a_dbPoolName, BasicDataSourceSupport a_dbPool){
            dbPoolName = a_dbPoolName;
            dbPool = a_dbPool;
        }

        /* Gets a connection from the pool and registers it with a new card.
        */
        protected Connection registerConnection(String userId) throws SQLException{
            // Requires setDBPool to have been called. On failure, including a reached per-user
            // limit, an open connection is closed before the exception is rethrown.
            Connection con = null;
            try{
                con = dbPool.getConnection();
				    synchronized (this){
				        new Card((PoolableConnectionSupport)con, dbPoolName, this, dbPool.getTimeOutSupport(), userId, dbPool.getMaxActivePerUser(), Thread.currentThread());
				    }
            }catch(SQLException sqle){
                if(con != null && !con.isClosed()){
                    try{con.close();}catch(Exception e){}
                }
                throw sqle;
            }
            return con;
        }

        public void connectionClosing(CloseEvent closeEvent){
            synchronized (this){
                // Matches by connection object; a connection without a card (index -1) is ignored.
                // The count is decremented only when the card has a key, mirroring the increment
                // in Card.
                int index = connectionsForControl.indexOf(closeEvent.getSource());
                if(index > -1){
			    	Card card = cards.remove(index);
			    	connectionsOwners.remove(index);
                connectionsForControl.remove(index);
					 if (card.key != null) {
                    Object storedLimit = userLimits.get(card.key);
                    int amount =  ((Integer)storedLimit).intValue() - 1; 
                userLimits.put(card.key, new Integer(amount));
					 }
                if(logger.isDebugEnabled()){
                logger.debug(INFO_CARD_REMOVED + card);
                }
                }
            }
        }
        public void connectionClosed(CloseEvent closeEvent){
        //no-op
        }

        /**
         * Monitor loop: each pass copies the cards under the lock and checks them without it, so
         * registrations and closings are not held up while connections are checked.
         */
        public void run(){
				long sleepTime = -1;
				boolean callGC;

				while (true){
					   callGC = false;
                    Card[] cards_array = null;
                    int cards_size = 0;

                    synchronized (this) {
					    cards_size = cards.size();
					
					    // Exiting and clearing killer happen under the same lock that the Card
					    // constructor uses to start a new monitor.
					    if(cards_size == 0){
                       killer = null;
                       break;
                    }
                        cards_array = new Card[cards_size];
						  System.arraycopy(cards.toArray(), 0, cards_array, 0, cards_size);
                    }
							long currTime;
						  for(int i = 0;i<cards_size;i++){ 
								currTime = System.currentTimeMillis();
								try {
						        // An open connection whose owner thread has ended is closed here;
						        // cards are removed only in connectionClosing, not by this loop.
						        if(!(cards_array[i].ownerThread.isAlive()) && (!cards_array[i].con.isClosed())){
						            if(logger.isDebugEnabled()){
                                logger.debug(WARNING_THREAD_DIDNOT_CLOSE_CONECTION+ cards_array[i]);
								    }
                            cards_array[i].con.close();
						        }else if(cards_array[i].timeOutSupport && cards_array[i].deadTime < currTime){
                            dateStart.setTime(cards_array[i].deadTime - cards_array[i].waitTime);
                            dateEnd.setTime(currTime);
                            if(logger.isDebugEnabled()){
                                logger.debug(WARNING_CONECTION_TIMEOUT+ cards_array[i]);
                            }
                            cards_array[i].con.cancel();
                            // wake up the Garbage Collector and this will close the connection.
                            callGC = true;
						      }
					        }
                     catch( SQLException sqlEx){
                         // A failing card is only logged, and the remaining cards are still
                         // checked.
                         if(logger.isDebugEnabled()){
                            logger.debug(ERROR_RUN+ cards_array[i], sqlEx);
                         }
                     }
					    }// end of for
					   if (callGC) {
                    System.gc();
					   }

					try {
						// With a positive waitTime of the first card the pause is a third of it,
						// clamped to 1 to 60 s: 30000 gives 10000, 1500 gives 1000, 300000 gives
						// 60000. Otherwise NORM_SLEEP is used.
						if (cards_size > 0 && cards_array[0].waitTime > 0) {
						   sleepTime = cards_array[0].waitTime / 3;
							if (sleepTime < MIN_SLEEP) { 
                    		sleepTime = MIN_SLEEP; 
                    }
				          if (sleepTime > MAX_SLEEP) {
         			        sleepTime = MAX_SLEEP;
      					 }

							Thread.sleep(sleepTime);
						} else {
							Thread.sleep(NORM_SLEEP);
						}
					} 
					catch (InterruptedException enEx) {}
				} //end of while
				if (callGC) {
                System.gc();
				}
        } // end of run()
        /**Prevents a thread from getting a further connection while it still holds an open one.*/
        protected void doThreadControl() throws SQLException{
                // Searches from the thread's first card; only open connections of a live owner
                // equal to the current thread count, and the first one found is reported in the
                // exception.
                Thread currentThread = Thread.currentThread();
                synchronized (this){
                    int index = connectionsOwners.indexOf(currentThread);
                    if(index > -1){
                        Card card = null;
                        int size = cards.size();
                        for(int i = index; i <size; i++){
                            card = cards.get(i);
                            if(card.ownerThread.isAlive() && card.ownerThread.equals(currentThread)){
                                if(!card.con.isClosed()){				
				    		throw new SQLException(ERROR_THREAD_HAS_CONECTION+card);
                                }
                            }
                        }
                    }
                }//end of synchronized
        }
        /**
         * A null userId cancels the connections of every card; connections are canceled, not
         * closed, and their cards stay.
         */
        protected void cancelAll(String userId){
			   Card[] cards_arr = null;
			   synchronized (this){
			      cards_arr = new Card[cards.size()];
				   System.arraycopy(cards.toArray(), 0, cards_arr, 0, cards_arr.length);
                for(int i = 0; i < cards_arr.length; i++){
                    if(userId == null || userId.equals(cards_arr[i].userId)){
                        cards_arr[i].con.cancel();
                    }
                }
			   }//end of synchronized
        }
    }
    /*
     * Attributes of a LogicalConnectionDesc element of the configuration file.
     */
    private static final SchemaComplexType LOGICAL_CONNECTION_DESC = new SchemaComplexType(
                               SchemaAttribute.stringAttributeBuilder("name",true).build(),
                               SchemaAttribute.stringAttributeBuilder("user",true).build(),
			       SchemaAttribute.stringAttributeBuilder("password",true).build(),
			       SchemaAttribute.stringAttributeBuilder("driver",true).build(),
                               SchemaAttribute.stringAttributeBuilder("connectString",true).build(),
                               SchemaAttribute.shortAttributeBuilder("maxActive",false).defaultValue(0L).build(),
			       SchemaAttribute.shortAttributeBuilder("maxActivePerUser",false).defaultValue(-1L).build(),
                               SchemaAttribute.shortAttributeBuilder("maxIdle",false).defaultValue(0L).build(),
                               SchemaAttribute.integerAttributeBuilder("timeout",false).defaultValue(0L).build(),
				SchemaAttribute.integerAttributeBuilder("maxWait",false).defaultValue(-1L).build(),
                               SchemaAttribute.booleanAttributeBuilder("threadControl",false).defaultValue(Boolean.FALSE).build(),
                               SchemaAttribute.booleanAttributeBuilder("defaultAutoCommit",false).defaultValue(Boolean.TRUE).build(),
                               SchemaAttribute.booleanAttributeBuilder("defaultReadOnly",false).defaultValue(Boolean.FALSE).build(),
                               SchemaAttribute.integerAttributeBuilder("loginTimeout",true).build(),
                               SchemaAttribute.stringAttributeBuilder("validationQuery",true).build()
        );

	/**
		 * 
		 * Returns connection defined in the configuration file as
		 * List of <code>LogicalConnectionDesc</code> objects.
	* 
	* @param fileReader the reader value
	* @return <code>List</code> with the instances of the <code>LogicalConnectionDesc</code>
	* objects  and all parameters that it contains.
	*/
    public static List<LogicalConnectionDesc> getLogicalConnections(Reader fileReader)
	    throws SAXException, IOException, ParserConfigurationException {
        // The root element must be DbConnectionPoolConf; without LogicalConnectionDesc children
        // the list is empty.
        List<LogicalConnectionDesc> connections = new ArrayList<LogicalConnectionDesc>();

        Element root = DOMUtilities.getRootElement(fileReader, "DbConnectionPoolConf");

        for (Element conElement : DOMUtilities.getChildElementsByTagName(root, "LogicalConnectionDesc")) {
            // The casts assume short attributes yield Short and integer attributes Integer.
            // Optional attributes fall back to the schema defaults, e.g. maxActivePerUser -1 (no
            // per-user limit) and timeout 0 (no deadline).
            DOMNodeData data = DOMNodeReader.unmarshalDOMNode(conElement, LOGICAL_CONNECTION_DESC);
            LogicalConnectionDesc conDesc =
                new LogicalConnectionDesc(
                    (String)data.getAttributeValue("name"),
                    (String)data.getAttributeValue("user"),
		    (String)data.getAttributeValue("password"),
		    (String)data.getAttributeValue("driver"),
                    (String)data.getAttributeValue("connectString"),
                    ((Short)data.getAttributeValue("maxActive")).shortValue(),
                    ((Short)data.getAttributeValue("maxActivePerUser")).shortValue(),
                    ((Short)data.getAttributeValue("maxIdle")).shortValue(),
                    ((Integer)data.getAttributeValue("timeout")).intValue(),
		    ((Integer)data.getAttributeValue("maxWait")).intValue(),
                    ((Boolean)data.getAttributeValue("threadControl")).booleanValue(),
                    ((Boolean)data.getAttributeValue("defaultAutoCommit")).booleanValue(),
                    ((Boolean)data.getAttributeValue("defaultReadOnly")).booleanValue(),
                    ((Integer)data.getAttributeValue("loginTimeout")).intValue(),
		    (String)data.getAttributeValue("validationQuery")
		    );
			connections.add(conDesc);
        }
        return connections;
    }
}
