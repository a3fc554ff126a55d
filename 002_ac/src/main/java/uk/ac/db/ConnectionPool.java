/*
 * Keeps a pool of JDBC connections whose settings come from a properties resource. initialize
 * loads the settings and opens the minimum number of connections, then starts a daemon Timer with
 * this pool as its listener. The TimerEvent callback prunes stale entries and refills the pool.
 * getConnection lends the first free entry or grows the pool up to its maximum, and
 * close(Connection) takes it back or retires it once it reaches its use limit. The lending,
 * returning, upkeep and destroy methods are synchronized on the pool and share the pool Vector and
 * each entry's flags; destroy leaves pool null so that later calls return early.
 */
package uk.ac.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ConnectionPool implements TimerListener {

    private String driver;
    private String userID = null;
    private String connectionURL;
    private String database;
    /**
     * Minimum number of entries kept open; TimerEvent refills the pool up to this count.
     */
    private int poolSize;
    /**
     * Growth limit for getConnection; -1 means unbounded, and createPool forces -1 whenever the
     * configured value is below poolSize.
     */
    private int poolMax;
    /**
     * Number of loans after which a returned connection is closed instead of reused; zero or the
     * -1 from a missing key turns this off.
     */
    private int useCount;
    /**
     * Seconds an idle entry may stay unused before TimerEvent closes it; a missing or negative
     * value becomes 30.
     */
    private int connectionTimeout;
    private Properties properties;
    private Vector pool;
    /**
     * Limit reported by the driver for the first connection opened; it is used only to log a
     * warning.
     */
    private int maxConnections = -1;
    private Timer timer;
    /**
     * When true, TimerEvent also closes entries that have stayed in use for 20 minutes;
     * setInuseTimeout sets it.
     */
    private boolean timeout = false;
    private static final int TIMEOUTSEC = 30;
    private Logger logger = Logger.getLogger(ConnectionPool.class);

    /**
     * Reads uk/conf/ConnectionPool.properties from the classpath and uses the production database
     * key; any failure is logged and rethrown.
     */
    public void initialize() throws Exception {
        Logger logger = Logger.getLogger(ConnectionPool.class);
        try {
            logger.info("ConnectionPool.initialize");
            InputStream in = getClass().getClassLoader().getResourceAsStream("uk/conf/ConnectionPool.properties");
            initialize(in, false);
        } catch (Exception e) {
			logger.error("ConnectionPool.initialize EXCEPTION" + e);
            throw (e);
        }
    }

    /**
     * Same resource as above, but a true test flag makes loadConfig read test.database instead of
     * database.
     */
    public void initialize(boolean test) throws Exception {
        Logger logger = Logger.getLogger(ConnectionPool.class);
        try {
            logger.info("ConnectionPool.initialize");
            InputStream in = getClass().getClassLoader().getResourceAsStream("uk/conf/ConnectionPool.properties");
            initialize(in, test);
        } catch (Exception e) {
			logger.error("ConnectionPool.initialize EXCEPTION" + e);
            throw (e);
        }
    }

    /**
     * Loads any classpath resource; a missing resource gives a null stream, and loading from it
     * throws.
     */
    public void initialize(boolean test,String resource) throws Exception {
        Logger logger = Logger.getLogger(ConnectionPool.class);
        try {
            logger.info("ConnectionPool.initialize");
            InputStream in = getClass().getClassLoader().getResourceAsStream(resource);
            initialize(in, test);
        } catch (Exception e) {
			logger.error("ConnectionPool.initialize EXCEPTION" + e);
            throw (e);
        }
    }

    /**
     * loadConfig either returns true or throws, so createPool and the timer run whenever it
     * returns. The timer is started only after the initial connections exist.
     */
    public boolean initialize(InputStream configInputStream, boolean test) throws Exception {
        boolean rc = loadConfig(configInputStream, test);
        if (rc) {
            createPool();
            timer = new Timer(this, 20);
            // The pool's upkeep does not keep a command-line program (an import) running.
            timer.setDaemon(true);
            timer.start();
        }
        return (rc);
    }

    /**
     * Closes every connection and drops the Vector; afterwards getConnection returns null and
     * TimerEvent returns at once.
     */
    public synchronized void destroy() {
        try {
            if (timer != null) {
                timer = null;
            }
            if (pool != null) {
                for (int index = 0; index < pool.size(); index++) {
                    close((ConnectionObject) pool.elementAt(index));
                }
            }
            pool = null;
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Lends the first entry in Vector order that isAvailable accepts, so low indices are reused
     * first. With no free entry, the pool grows by one when poolMax is -1 or the size is below
     * poolMax. For example, with poolMax 10 and all 10 entries busy, the call logs and returns
     * null. The local poolSize here is the current entry count, not the configured minimum.
     */
    public synchronized Connection getConnection() {
        if (pool == null)
            return (null);

        Connection con = null;
        ConnectionObject co = null;
        int index;
        int poolSize = pool.size();
        for (index = 0; index < poolSize; index++) {
            ConnectionObject temp = (ConnectionObject) pool.elementAt(index);
            if (temp.isAvailable()) {
                co = temp;
                break;
            }
        }

        if (co == null) {
            if ((poolMax < 0) || ((poolMax > 0) && (poolSize < poolMax))) {
                index = addConnection();
                if (index >= 0)
                    co = (ConnectionObject) pool.elementAt(index);
            } else {
                trace("Maximum number of connections exceeded");
            }
        }

        // Marking the entry in use, counting the loan and resetting the access time are what the
        // timeout sweeps and the use limit later read.
        if (co != null) {
            co.inUse = true;
            co.useCount++;
            touch(co);
            con = co.con;
        }
        return (con);
    }

    /**
     * A connection that is not found (already retired or never from this pool) is ignored. With
     * useCount 100, the return that follows the hundredth loan closes and removes the entry.
     * Otherwise the entry becomes free with a fresh access time, which starts its idle timeout.
     */
    public synchronized void close(Connection con) {
        int index = find(con);
        if (index != -1) {
            ConnectionObject co = (ConnectionObject) pool.elementAt(index);
            if ((useCount > 0) && (co.useCount >= useCount)) {
                removeFromPool(index);
            } else {
                touch(co);
                co.inUse = false;
            }
        }
    }

    public void setInuseTimeout() {
        this.timeout = true;
    }

    /**
     * Builds HTML in which each entry's index and toString are separated by <p>; ConnectionServlet
     * shows it on GET.
     */
    public String printPool() {
        String result = "ConnectionPool<p>";
        if (pool != null) {
            for (int index = 0; index < pool.size(); index++) {
                ConnectionObject co = (ConnectionObject) pool.elementAt(index);
                result = result + " " + index + "=" + co + "<p>";
            }
        }
        return result;
    }

    /**
     * Closes the connection before removing the entry. The removal shifts later entries down by
     * one, which is why the sweeps in TimerEvent walk from the end.
     */
    private synchronized void removeFromPool(int index) {
        if ((pool != null) && (index < pool.size())) {
            ConnectionObject co = (ConnectionObject) pool.elementAt(index);
            close(co);
            pool.removeElementAt(index);
        }
    }

    /**
     * con is set to null even when close throws, and isAvailable rejects a null connection, so the
     * entry cannot be lent again.
     */
    private void close(ConnectionObject co) {
        if ((co == null) || (co.con == null))
            return;
        try {
            co.con.close();
        } catch (Exception e) {
            logger.error(e);
        }
        co.con = null;
    }

    /**
     * Each recognised key is removed as it is read, so properties ends up holding only the extra
     * settings. createPool logs those extras and fillPool searches them for user and password. The
     * stream is closed in every case.
     */
    private boolean loadConfig(InputStream configInputStream, boolean test) throws Exception {
        boolean rc = false;
        try {
            properties = new Properties();
            properties.load(configInputStream);

            driver = consume(properties, "JDBCDriver");
            connectionURL = consume(properties, "JDBCConnectionURL");
            if (test)
                database = consume(properties, "test.database");
            else
                database = consume(properties, "database");
            poolSize = consumeInt(properties, "ConnectionPoolSize");
            poolMax = consumeInt(properties, "ConnectionPoolMax");
            connectionTimeout = consumeInt(properties, "ConnectionTimeout");
            useCount = consumeInt(properties, "ConnectionUseCount");

            rc = true;
        } finally {
            try {
                configInputStream.close();
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return (rc);
    }

    private static String consume(Properties p, String key) {
        String s = null;
        if ((p == null) || (key == null))
            return (null);
        s = p.getProperty(key);
        if (s != null)
            p.remove(key);
        return (s);
    }

    /**
     * A non-numeric value is logged and yields -1, the same as a missing key, so createPool treats
     * it as not found.
     */
    private int consumeInt(Properties p, String key) {
        int n = -1;
        String value = consume(p, key);
        if (value != null) {
            try {
                n = Integer.parseInt(value);
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return (n);
    }

    /**
     * The checks run in order, so the error names the first missing setting. For example,
     * ConnectionPoolSize 5 with ConnectionPoolMax 3 logs a warning and sets poolMax to -1, which
     * lets the pool grow without bound.
     */
    private void createPool() throws Exception {
        if (driver == null)
            throw (new Exception("JDBCDriver property not found"));
        if (connectionURL == null)
            throw (new Exception("JDBCConnectionURL property not found"));
        if (database == null)
            throw (new Exception("Database property not found"));
        if (poolSize < 0)
            throw (new Exception("ConnectionPoolSize property not found"));
        if (poolSize == 0)
            throw (new Exception("ConnectionPoolSize invalid"));
        if (poolMax < poolSize) {
            trace("WARNING - ConnectionPoolMax is invalid and will be ignored");
            poolMax = -1;
        }
        if (connectionTimeout < 0) {
            connectionTimeout = TIMEOUTSEC;
        }

        trace("JDBCDriver = " + driver);
        trace("JDBCConnectionURL = " + connectionURL);
        trace("Database = " + database);
        trace("ConnectionPoolSize = " + poolSize);
        trace("ConnectionPoolMax = " + poolMax);
        trace("ConnectionUseCount = " + useCount);
        trace("ConnectionTimeout = " + connectionTimeout + " seconds");
        // Only keys that loadConfig did not consume remain here; a key equal to Password in any
        // letter case is not logged.
        for (Enumeration enumeration = properties.keys(); enumeration.hasMoreElements();) {
            String key = (String) enumeration.nextElement();
            String value = properties.getProperty(key);
            if (!key.equalsIgnoreCase("Password"))        // we don't want the password logged
                trace("(JDBC Property) " + key + " = " + value);
        }

        trace("Registering " + driver);
        pool = new Vector();
        fillPool(poolSize);
    }

    /**
     * Asks fillPool for exactly one more entry and returns its index, which is the new last slot.
     * If opening the connection throws, the error is logged and -1 tells getConnection to lend
     * nothing.
     */
    private int addConnection() {
        int index = -1;
        try {
            int limit = pool.size() + 1;
            fillPool(limit);
            if (limit == pool.size()) {
                index = limit - 1;
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return (index);
    }

    /**
     * User and password are looked up on each call, case-insensitively, among the leftover
     * properties. Entries are added one at a time, so if a connect fails, those already added stay
     * and the exception is rethrown.
     */
    private synchronized void fillPool(int limit) throws Exception {
        try {
            userID = getPropertyIgnoreCase(properties, "user");
            String password = getPropertyIgnoreCase(properties, "password");
            while (pool.size() < limit) {
                ConnectionObject co = new ConnectionObject();
                Class.forName(driver);
                // The database name is appended directly to connectionURL, so the URL must end
                // exactly where the name begins.
                co.con = DriverManager.getConnection(connectionURL + database, userID, password);
                // The driver limit is read only when the pool is empty; a value of zero, which
                // JDBC uses for no known limit, skips the warning.
                if (pool.size() == 0) {
                    DatabaseMetaData md = co.con.getMetaData();
                    maxConnections = md.getMaxConnections();
                }
                if ((maxConnections > 0) && (limit > maxConnections)) {
                    trace("WARNING: Size of pool will exceed safe maximum of " + maxConnections);
                }
                co.inUse = false;
                touch(co);
                pool.addElement(co);
            }

        } catch (Exception e) {
            logger.error(e);
            throw (e);
        }
    }

    /**
     * Returns the first case-insensitive match in enumeration order, so when both user and USER
     * are present, either one may be used.
     */
    private static String getPropertyIgnoreCase(Properties p, String name) {
        if ((p == null) || (name == null))
            return (null);
        String value = null;
        String pName;
        for (Enumeration enumeration = p.propertyNames(); enumeration.hasMoreElements();) {
            pName = (String) enumeration.nextElement();
            if (pName.equalsIgnoreCase(name)) {
                value = p.getProperty(pName);
                break;
            }
        }
        return (value);

    }

    /**
     * Matches by reference identity, because callers hand back the exact Connection object they
     * were lent.
     */
    private int find(Connection con) {
        int index = -1;
        if ((con == null) || (pool == null))
            return (index);
        ConnectionObject co;
        for (index = 0; index < pool.size(); index++) {
            co = (ConnectionObject) pool.elementAt(index);
            if (co.con == con)
                return (index);
        }
        return (-1);
    }

    /**
     * Runs four steps in order. It closes idle entries past connectionTimeout, then closes in-use
     * entries idle for 20 minutes when that sweep is enabled. Next it drops entries whose
     * connection reports closed, and finally it refills to poolSize. Each sweep walks backwards,
     * so a removal does not skip the entry that follows it.
     */
    public synchronized void TimerEvent(Object caller) {
        if (pool == null)
            return;
        long now = System.currentTimeMillis();

        // Cleanup pool connections which exceed connectionTimeout
        for (int index = pool.size() - 1; index >= 0; index--) {
            ConnectionObject co = (ConnectionObject) pool.elementAt(index);
            if (!co.inUse) {
                // Converts seconds to milliseconds: the default of 30 gives 30000 ms, so an entry
                // returned at time t is removed by the first sweep after t+30000.
                if ((connectionTimeout > 0) && (co.lastAccess + (connectionTimeout * 1000) < now)) {
                    removeFromPool(index);
                }
            }
        }

		// Cleanup pool connections which have been stuck in inuse state (timeout)
		// ...this could potentially cause problems if connections are expected to sit
		// inuse for periods of time over 20 minutes
		if (timeout) {
			for (int index = pool.size() - 1; index >= 0; index--) {
				ConnectionObject co = (ConnectionObject) pool.elementAt(index);
				if (co.inUse) {
					// 20 × 60 × 1000 = 1,200,000 ms. The borrower's connection is closed under it,
					// and its later close call is ignored because find no longer sees the entry.
					if (co.lastAccess + (20L * 60L * 1000L) < now) {
						removeFromPool(index);
					}
				}
			}
		}

        for (int index = pool.size() - 1; index >= 0; index--) {
            ConnectionObject co = (ConnectionObject) pool.elementAt(index);
            try {
                // An isClosed failure is logged and the entry is kept.
                if (co.con.isClosed()) {
                    trace("Connection closed unexpectedly");
                    removeFromPool(index);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }

        // Cleanup pool size
        try {
            // If the refill fails, the error is logged and the pool stays short until a later
            // TimerEvent tries again.
            if ((pool != null) && (pool.size() < poolSize)) {
                fillPool(poolSize);
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * lastAccess feeds both timeout sweeps, so every lend, return and new connection resets it.
     */
    private static void touch(ConnectionObject co) {
        if (co == null)
            return;
        co.lastAccess = System.currentTimeMillis();
    }

    private void trace(String msg) {
        logger.info("ConnectionPool: " + msg);
    }

    /**
     * Used only by toString; the copy leaves out any key equal to password in any letter case.
     */
    private static Properties withoutPassword(Properties p) {
        if (p == null)
            return (null);
        Properties copy = new Properties();
        copy.putAll(p);
        for (Enumeration enumeration = p.propertyNames(); enumeration.hasMoreElements();) {
            String pName = (String) enumeration.nextElement();
            if (pName.equalsIgnoreCase("password"))
                copy.remove(pName);
        }
        return (copy);
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("ConnectionPool");
        sb.append("{timeout=").append(timeout);
        sb.append(", timer=").append(timer);
        sb.append(", maxConnections=").append(maxConnections);
        sb.append(", properties=").append(withoutPassword(properties));
        sb.append(", connectionTimeout=").append(connectionTimeout);
        sb.append(", useCount=").append(useCount);
        sb.append(", poolMax=").append(poolMax);
        sb.append(", poolSize=").append(poolSize);
        sb.append(", database='").append(database).append('\'');
        sb.append(", connectionURL='").append(connectionURL).append('\'');
        sb.append(", userID='").append(userID).append('\'');
        sb.append(", driver='").append(driver).append('\'');
        sb.append("}");
        return sb.toString();
    }
}
