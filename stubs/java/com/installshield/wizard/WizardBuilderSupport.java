/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): what a bean's build
 * method gives the builder to package with it.
 */
package com.installshield.wizard;

import java.util.Vector;

/**
 * Keeps the classes and the services that the beans put.
 */
public class WizardBuilderSupport {
    private Vector classes = new Vector();
    private Vector requiredServices = new Vector();

    public void putClass(String className) {
        classes.add(className);
    }

    public void putRequiredService(String serviceName) {
        requiredServices.add(serviceName);
    }

    public Vector getClasses() {
        return classes;
    }

    public Vector getRequiredServices() {
        return requiredServices;
    }
}
