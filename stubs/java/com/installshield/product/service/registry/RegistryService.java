/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the registry of
 * installed products, read from a small text file that the system property
 * "installshield.registry" names.
 */
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Each line of the registry file is "uid version installLocation"; lines starting with # are
 * comments.
 */
public class RegistryService {
    public static final String REGISTRY_FILE_PROPERTY = "installshield.registry";

    /**
     * Returns the newest installed product of the uid, or null when there is none.
     */
    public SoftwareObject getNewestSoftwareObject(String uid) throws ServiceException {
        String fileName = System.getProperty(REGISTRY_FILE_PROPERTY);
        if (fileName == null || !new File(fileName).isFile()) {
            return null;
        }
        SoftwareObject newest = null;
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line);
                    if (st.countTokens() < 3 || !st.nextToken().equals(uid)) {
                        continue;
                    }
                    SoftwareVersion version = new SoftwareVersion(st.nextToken());
                    String location = st.nextToken("").trim();
                    if (newest == null || version.compareTo(newest.getKey().getVersion()) > 0) {
                        newest = new SoftwareObject(new SoftwareObjectKey(version), location);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ServiceException("Cannot read the registry " + fileName + ": " + e.getMessage());
        }
        return newest;
    }
}
