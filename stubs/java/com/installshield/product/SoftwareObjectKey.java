/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the key of an
 * installed product in the registry.
 */
package com.installshield.product;

/**
 * The product's version, under which the registry keeps it.
 */
public class SoftwareObjectKey {
    private SoftwareVersion version;

    public SoftwareObjectKey(SoftwareVersion version) {
        this.version = version;
    }

    public SoftwareVersion getVersion() {
        return version;
    }
}
