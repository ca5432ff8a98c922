/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the error a wizard
 * service reports.
 */
package com.installshield.wizard.service;

/**
 * Thrown by a wizard service that cannot be found or cannot do its work.
 */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
