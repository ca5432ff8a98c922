/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): a field of a user
 * input panel.
 */
package com.installshield.wizardx.panels;

/**
 * A named field and the value it holds.
 */
public class UserInputField {
    private String name;
    private String value = "";

    public UserInputField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
