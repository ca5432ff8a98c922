/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the wizard's log.
 */
package com.installshield.wizard.service;

/**
 * Receives the wizard's log events.
 */
public interface WizardLog {
    /**
     * Logs a message of the given type ("dbg", "err", "wrn", "msg") for its source.
     */
    void logEvent(Object source, String type, Object message);
}
