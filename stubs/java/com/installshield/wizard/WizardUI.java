/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the wizard's user
 * interface, known here by its name only.
 */
package com.installshield.wizard;

/**
 * A user interface of the wizard, such as "Swing" or "Console".
 */
public class WizardUI {
    private String name;

    public WizardUI(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
