/*
 * Part of the JDBC driver stand-ins for DB2 and Oracle (not those products): the shared part,
 * which hands each connection on to Apache Derby's network client.
 */
package stubs.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A driver that connects to the Derby network server its subclass maps a URL to; user and
 * password pass through, so the server itself refuses a wrong password or an unknown database.
 */
public abstract class ForwardingDriver implements Driver {
    /**
     * Returns the Derby client URL for a URL of this driver, or null for any other URL.
     */
    protected abstract String derbyUrl(String url);

    public Connection connect(String url, Properties info) throws SQLException {
        String target = derbyUrl(url);
        return target == null ? null : DriverManager.getConnection(target, info);
    }

    public boolean acceptsURL(String url) {
        return derbyUrl(url) != null;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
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
