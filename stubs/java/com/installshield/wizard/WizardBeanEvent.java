/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the event a bean is
 * executed with.
 */
package com.installshield.wizard;

/**
 * Hands the user interface to the executed bean; it is null in silent mode.
 */
public class WizardBeanEvent {
    private WizardUI userInterface;

    public WizardBeanEvent(WizardUI userInterface) {
        this.userInterface = userInterface;
    }

    public WizardUI getUserInterface() {
        return userInterface;
    }
}
