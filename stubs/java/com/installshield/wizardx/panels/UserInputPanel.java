/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): a panel of user input
 * fields.
 */
package com.installshield.wizardx.panels;

/**
 * A panel holding one field for each name it is given.
 */
public class UserInputPanel {
    private UserInputField[] fields;

    public UserInputPanel(String[] fieldNames) {
        fields = new UserInputField[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            fields[i] = new UserInputField(fieldNames[i]);
        }
    }

    public UserInputField[] getFields() {
        return fields;
    }
}
