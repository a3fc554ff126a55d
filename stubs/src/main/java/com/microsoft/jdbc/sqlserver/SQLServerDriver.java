/*
 * Stand-in for the old Microsoft SQL Server 2000 JDBC driver (com.microsoft.jdbc.sqlserver), which
 * cannot be had. It accepts jdbc:microsoft:sqlserver://host:port;DatabaseName=X URLs and hands the
 * connection on to MariaDB's driver for database X on this machine, in MariaDB's MSSQL SQL mode so
 * that T-SQL [quoted] names work. The host and port named in the URL are not used: system property
 * sqlserver.host (default 127.0.0.1:3306) says where MariaDB runs, sqlserver.user (default root)
 * and sqlserver.password (default empty) which MariaDB account to use.
 */
package com.microsoft.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements java.sql.Driver {

    private static final String PREFIX = "jdbc:microsoft:sqlserver://";

    public boolean acceptsURL(String url) {
        return url != null && url.toLowerCase().startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String database = null;
        String[] parts = url.substring(PREFIX.length()).split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase("databasename")) {
                database = parts[i].substring(eq + 1).trim();
            }
        }
        if (database == null) {
            throw new SQLException("No DatabaseName in " + url);
        }
        String target = "jdbc:mariadb://" + System.getProperty("sqlserver.host", "127.0.0.1:3306") + "/" + database
                + "?sessionVariables=sql_mode=MSSQL";
        return DriverManager.getConnection(target, System.getProperty("sqlserver.user", "root"),
                System.getProperty("sqlserver.password", ""));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 2;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
