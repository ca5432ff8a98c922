/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): an action the runtime
 * would run beside its user interface; this host runs it in turn like any other.
 */
package com.installshield.wizard;

/**
 * A wizard action meant to run asynchronously.
 */
public class AsynchronousWizardAction extends WizardAction {
}
