/*
 * Stand-in for the DB2 JDBC type 4 driver (not the product): jdbc:db2://host:port/name is
 * served by the Derby network server at host:port.
 */
package com.ibm.db2.jcc;

import stubs.jdbc.ForwardingDriver;

/**
 * Maps jdbc:db2://host:port/name to jdbc:derby://host:port/name.
 */
public class DB2Driver extends ForwardingDriver {
    private static final String PREFIX = "jdbc:db2://";

    protected String derbyUrl(String url) {
        return url.startsWith(PREFIX) ? "jdbc:derby://" + url.substring(PREFIX.length()) : null;
    }
}
