/*
 * Holds one pooled JDBC connection and the bookkeeping that the pool reads and writes directly on
 * its public fields. Those fields record whether the connection is lent out, how many times it has
 * been lent and when it was last touched. The pool checks each entry with isAvailable before
 * lending it.
 */
package uk.ac.db;

import java.sql.Connection;

import org.apache.log4j.Logger;

class ConnectionObject {
    private long created;
    public int useCount;
    public long lastAccess;
    public boolean inUse;
    public Connection con;

    public ConnectionObject() {
        created = System.currentTimeMillis();
    }

    private Logger logger = Logger.getLogger(ConnectionObject.class);

    /**
     * An entry is available only when it has a connection, is not lent out and the connection
     * reports itself open. If isClosed throws, the error is logged and the entry counts as
     * unavailable.
     */
    public boolean isAvailable() {
        boolean available = false;
        try {
            if (con != null && !inUse && !con.isClosed()) {
                available = true;
            }
        }
        catch (Exception ex) {
            logger.error("ConnectionObject.isAvailable " + ex);
        }
        return (available);
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("ConnectionObject");
        sb.append("{created=").append(created);
        sb.append(", useCount=").append(useCount);
        sb.append(", lastAccess=").append(lastAccess);
        sb.append(", inUse=").append(inUse);
        sb.append(", con=").append(con);
        sb.append("}");
        return sb.toString();
    }
}
