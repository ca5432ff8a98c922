/*
 * Stand-in for the Oracle JDBC driver (not the product): the thin driver's database is served
 * by the Derby network server at its host and port; the OCI driver's local database by the
 * Derby network server on this machine at the port of the system property "oracle.oci.port"
 * (1527 by default).
 */
package oracle.jdbc;

import stubs.jdbc.ForwardingDriver;

/**
 * Maps jdbc:oracle:thin:@host:port:name to jdbc:derby://host:port/name and
 * jdbc:oracle:oci:@name to jdbc:derby://localhost:port/name.
 */
public class OracleDriver extends ForwardingDriver {
    private static final String THIN = "jdbc:oracle:thin:@";
    private static final String OCI = "jdbc:oracle:oci:@";

    protected String derbyUrl(String url) {
        if (url.startsWith(THIN)) {
            String address = url.substring(THIN.length());
            int name = address.lastIndexOf(':');
            return "jdbc:derby://" + address.substring(0, name) + "/" + address.substring(name + 1);
        } else if (url.startsWith(OCI)) {
            return "jdbc:derby://localhost:" + System.getProperty("oracle.oci.port", "1527") + "/" + url.substring(OCI.length());
        }
        return null;
    }
}
