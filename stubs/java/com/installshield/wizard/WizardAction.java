/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the base of every
 * action bean, which reaches the wizard that holds it.
 */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;

/**
 * A bean of the wizard that does its work in execute.
 */
public class WizardAction {
    private Wizard wizard;

    void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    /**
     * Does the bean's work; the runtime calls it when the bean's turn comes.
     */
    public void execute(WizardBeanEvent event) {
    }

    /**
     * Names the classes and services the bean needs at run time.
     */
    public void build(WizardBuilderSupport support) {
    }

    public void logEvent(Object source, String type, Object message) {
        wizard.logEvent(source, type, message);
    }

    public String resolveString(String text) {
        return wizard.resolveString(text);
    }

    public Object getService(String name) throws ServiceException {
        return wizard.getService(name);
    }

    public Wizard getServices() {
        return wizard;
    }

    public Wizard getWizardTree() {
        return wizard;
    }

    public Wizard getState() {
        return wizard;
    }
}
