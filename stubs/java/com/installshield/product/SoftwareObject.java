/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): an installed product
 * as the registry knows it.
 */
package com.installshield.product;

/**
 * An installed product: its key and where it is installed.
 */
public class SoftwareObject {
    private SoftwareObjectKey key;
    private String installLocation;

    public SoftwareObject(SoftwareObjectKey key, String installLocation) {
        this.key = key;
        this.installLocation = installLocation;
    }

    public SoftwareObjectKey getKey() {
        return key;
    }

    public String getInstallLocation() {
        return installLocation;
    }
}
