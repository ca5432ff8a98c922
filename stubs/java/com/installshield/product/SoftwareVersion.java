/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the version of an
 * installed product.
 */
package com.installshield.product;

import java.util.StringTokenizer;

/**
 * A version "major.minor.maintenance.update"; missing parts are "0".
 */
public class SoftwareVersion {
    private String[] parts = {"0", "0", "0", "0"};

    public SoftwareVersion(String version) {
        StringTokenizer st = new StringTokenizer(version, ".");
        for (int i = 0; i < parts.length && st.hasMoreTokens(); i++) {
            parts[i] = st.nextToken();
        }
    }

    public String getMajor() {
        return parts[0];
    }

    public String getMinor() {
        return parts[1];
    }

    public String getMaintenance() {
        return parts[2];
    }

    public String getUpdate() {
        return parts[3];
    }

    /**
     * Compares part by part, numerically where both parts are numbers.
     */
    public int compareTo(SoftwareVersion other) {
        for (int i = 0; i < parts.length; i++) {
            int rc;
            try {
                rc = Integer.parseInt(parts[i]) - Integer.parseInt(other.parts[i]);
            } catch (NumberFormatException e) {
                rc = parts[i].compareTo(other.parts[i]);
            }
            if (rc != 0) {
                return rc;
            }
        }
        return 0;
    }
}
