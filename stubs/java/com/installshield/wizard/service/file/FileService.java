/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the file service,
 * doing its file work on this machine.
 */
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Tests, creates, deletes and copies files and directories.
 */
public class FileService {
    public boolean isFile(String name) throws ServiceException {
        return new File(name).isFile();
    }

    public boolean fileExists(String name) throws ServiceException {
        return new File(name).exists();
    }

    /**
     * Creates the directory with any missing parents.
     */
    public void createDirectory(String name) throws ServiceException {
        File dir = new File(name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ServiceException("Cannot create directory " + name);
        }
    }

    /**
     * Deletes the directory, which must be empty.
     */
    public void deleteDirectory(String name) throws ServiceException {
        if (!new File(name).delete()) {
            throw new ServiceException("Cannot delete directory " + name);
        }
    }

    /**
     * Copies the files of a directory, and with recursive its subdirectories; existing files are
     * kept unless replace is set.
     */
    public void copyDirectory(String source, String target, boolean recursive, boolean replace) throws ServiceException {
        File[] files = new File(source).listFiles();
        if (files == null) {
            throw new ServiceException("Cannot read directory " + source);
        }
        createDirectory(target);
        for (int i = 0; i < files.length; i++) {
            String to = target + File.separator + files[i].getName();
            if (files[i].isDirectory()) {
                if (recursive) {
                    copyDirectory(files[i].getPath(), to, true, replace);
                }
            } else {
                copyFile(files[i].getPath(), to, replace);
            }
        }
    }

    /**
     * Copies a file; an existing target is kept unless replace is set.
     */
    public void copyFile(String source, String target, boolean replace) throws ServiceException {
        if (!replace && new File(target).exists()) {
            return;
        }
        try {
            Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ServiceException("Cannot copy " + source + " to " + target + ": " + e.getMessage());
        }
    }
}
