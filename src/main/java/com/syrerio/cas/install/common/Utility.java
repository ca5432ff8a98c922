package com.syrerio.cas.install.common;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardLog;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputPanel;
import com.syrerio.agentmgr.util.security.DESEncrypter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ServerSocketFactory;

/**
 * Class provided common utility functionality used between various
 * InstallShield MultiPlatform classes
 */
public class Utility extends WizardAction {
    /**
     * Determine mode - gui vs. text vs. silent
     *
     * @param wbe the standard InstallShield input context
     * @return "silent" if there is no user interface, otherwise the
     *         lower-cased name of the user interface
     */
    static public String determineMode(WizardBeanEvent wbe) {
        WizardUI wUI;
        String ismpMode;

        wUI = wbe.getUserInterface();
        if (wUI==null) {
            ismpMode="silent";
        } else {
            ismpMode=wUI.getName();
        }

        return ismpMode.toLowerCase();
    }

    /**
     * Determine if a given string is an IP address with no
     * error checking.  This basically just looks for digits
     * and periods.
     */
    public static boolean isIpAddress(String hostname) {
        boolean allNumeric = true;
        if (hostname != null) {
            for (int i = 0; i < hostname.length(); i++) {
            switch (hostname.charAt(i)) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '.':
                // These are all ok
                break;
            default:
                allNumeric = false;
                break;
            }
            }
        }
        return allNumeric;
    }

    /**
     * Pass in the filename & the key name, and this returns
     * the value associated with the key, in the file.
     *
     * This assumes the key & value are on the same line, and
     * that the value begins on the line <b>immediately</b>
     * after the key name.
     *
     * @param filename name of file to be read & modified
     * @param key name of the key to search file for
     * @return the value associated with the key
     */
    public static String extractValueFromFile(String filename,
                                              String key) {
        String value = null;
        String s = null;
        FileInputStream fin = null;
        BufferedReader in = null;

        try {

            fin = new FileInputStream(filename);

            in = new BufferedReader(new InputStreamReader(fin));
            while ((s=in.readLine())!=null) {
                if (s.startsWith(key)) {
                    value = s.substring(key.length());
                }
            }

        } catch (IOException e) {
            value = null;
        } finally {
            if (in!=null) {
                try {
                    in.close();
                    // closing the reader also closed the underlying stream
                    fin = null;
                } catch (IOException ioe) {
                    // no-op
                }
            }

            if (fin!=null) {
                try {
                    fin.close();
                } catch (IOException ioe) {
                    // no-op
                }
            }
        }
        return value;
    }

    /**
     * Pass in the filename & the key name, and this searches
     * for the value associated with the key.  If the value is
     * not found, the default value of the property will be
     * returned.
     *
     * This assumes the key & value are on the same line, and
     * that the value begins on the line <b>immediately</b>
     * after the key name.
     *
     * @param filename name of file to be read & modified
     * @param key name of the key to search file for
     * @param defaultValue value to return if no value found for the key
     * @return the value associated with the key
     */
    public static String extractValueFromFile(String filename,
                                              String key,
                                              String defaultValue) {
        String result = extractValueFromFile(filename, key);
        if ( (result == null) || ("".equals(result.trim())) ) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * This method will validate a paassword, and return a string
     * value of any unsupported characters found in the password,
     * if present.
     *
     * The unsupported characters for a password at this time
     * are:<br>
     * <ul>
     * <li>Space</li>
     * <li>Double quote (")</li>
     * <li>Ampersand (&amp;)</li>
     * <li>Comma (,)</li>
     * <li>Semicolon (;)</li>
     * <li>Open angle bracket (&lt;)</li>
     * <li>Equal sign (=)</li>
     * <li>Close angle bracket (&gt;)</li>
     * <li>Question mark (?)</li>
     * <li>Backslash (\)</li>
     * <li>Carat (^)</li>
     * <li>Pipe (|)</li>
     * </ul>
     *
     * @param password the password to be evaluated
     * @return a <b>String</b> listing any unsupported characters found,
     *         or <b>null</b> if none found or if password is <b>null</b>
     */
    static public String checkForUnsupportedPasswordChars(String password) {
        StringBuffer problemChars = new StringBuffer();
        boolean valid = true;
        if (password != null) {
            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);

                switch (c) {
                case ' ':
                    // Don't allow spaces
                    if (problemChars.indexOf("[  ]") < 0) {
                        problemChars.append("[  ] ");
                    }
                    valid = false;
                    break;
                case '"':
                case '&':
                case ',':
                case ';':
                case '<':
                case '=':
                case '>':
                case '?':
                case '\\':
                case '^':
                case '|':
                    if (problemChars.indexOf("" + c) < 0) {
                        problemChars.append(c + " ");
                    }
                    valid = false;
                    break;
                default:
                break;
                }
            }
        }

        if (valid) {
            return null;
        } else {
            return problemChars.toString()
                .replaceAll(";", "&#59;")
                .replaceAll("<", "&lt;")
                .replaceAll(",", "&#44;");
        }
    }

    /**
     * Validate that a context root is valid.  The context root
     * may contain letters and numbers; a forward slash (/) is
     * accepted only as the first non-alphanumeric character.<br>
     *
     * If a character in the context root is invalid, it is listed
     * in the String that is returned.
     *
     * @param contextRoot String to be evaluated
     * @return a <b>String</b> listing any invalid characters found,
     *         or <b>null</b> if none found or if context root is <b>null</b>
     */
    static public String validateContextRoot(String contextRoot) {
        StringBuffer problemChars = new StringBuffer();

        boolean first = true;

        if (contextRoot != null) {
            for (int i = 0; i < contextRoot.length(); i++) {
                // Allowed characters...  A-Z, a-z, 0-9, /
                char c = contextRoot.charAt(i);
                if ( ((c >= 'a') && (c <= 'z')) ||
                     ((c >= 'A') && (c <= 'Z')) ||
                     ((c >= '0') && (c <= '9')) ) {
                    // These are all fine
                } else {
                    if (!first || (first && (c != '/'))) {
                        problemChars.append(c + " ");
                    }

                    first = false;
                }
            }
        }

        if (problemChars.length() > 0) {
            return problemChars.toString()
                .replaceAll(";", "&#59;")
                .replaceAll("<", "&lt;")
                .replaceAll(",", "&#44;");
        }

        return null;
    }

    /**
     * Method to determine whether a TCP port is available for use.
     *
     * @param port TCP port to test
     * @return <b>true</b> if port is available for use, <b>false</b> otherwise
     */
    public static boolean isPortAvailable(int port) {
        boolean avail = true;
        try {
            ServerSocketFactory ssf = ServerSocketFactory.getDefault();
            ServerSocket ss = ssf.createServerSocket(port);
            ss.close();
        } catch (BindException e) {
            // this means port is in use
            avail = false;
        } catch (Exception e) {
            // other failures don't mark the port as in use
        }
        return avail;
    }

    /**
     * Set a field of a WizardUserInput panel
     */
    public static void setUserInputPanelField(String panel,
                                              String field,
                                              String value,
                                              WizardAction wizard) {
			boolean foundField = false;
        UserInputPanel userInputPanel = (UserInputPanel)wizard.getWizardTree().findWizardBean(panel);
        UserInputField fieldnames[] = userInputPanel.getFields();
        for (int i=0; i< fieldnames.length; i++) {
            if (fieldnames[i].getName().equals(field)) {
							wizard.logEvent(wizard, "dbg", "Invoking " + panel + "->" + field + "." + "setValue" + "(" + value + ")");
              fieldnames[i].setValue(value);
							foundField = true;
            }
        }
	    if ( !foundField ) {
					wizard.logEvent(wizard, "dbg", "Error: Unable to find field " + field + " on panel " + panel + "->" + field + "." + "  Failed to set value " + value + ")");
      }
    }

    /**
     * Set the value of a bean property through reflection. Value
     * logged by this method will be exposed in plaintext.
     *
     * @param beanID ID of the bean as specified at edit time within the InstallShield IDE
     * @param beanProperty property of the specified bean to set
     * @param value value to set the specified bean property to
     * @param logger wizard to log a message to about this operation
     */
    public static void setBeanValue(String beanID,
				    String beanProperty,
				    String value,
				    WizardAction logger) {
		setBeanValue(beanID, beanProperty, value, logger, true);
    }
    
    /**
     * Set the value of a bean property through reflection. This
     * method will log the value of a bean property if <i>logValue</i>
     * is <b>true</b>.  Otherwise, the value will be masked and
     * displayed as a series of * for each character of the value.<br>
     *
     * Using the method, the following is logged:<br>
     * <blockquote><pre>
     * Invoking &lt;beanID&gt;.set&lt;beanProperty&gt;(&lt;value&gt;)
     * </pre></blockquote>
     *
     * @param beanID ID of the bean as specified at edit time within the InstallShield IDE
     * @param beanProperty property of the specified bean to set
     * @param value value to set the specified bean property to
     * @param logger wizard to log a message to about this operation
     * @param logValue <b>true</b> to display the <i>value</i>, <b>false</b> to mask
     */
    public static void setBeanValue(String beanID,
				    String beanProperty,
				    String value,
				    WizardAction logger,
				    boolean logValue) {
    String valueToLog = "";
    if (logValue) {
    	valueToLog = value;
    } else {
    	for (int j = 0; j < value.length(); j++) {
    		valueToLog+="*";
        }
    }
      
    try {
	    if ( (beanID.length() > 0) && 
		 (beanProperty.length() > 0) ) {
		beanProperty =
		    beanProperty.substring(0,1).toUpperCase()
		    + beanProperty.substring(1);
		Object beanObject = logger.getWizardTree().findWizardBean (beanID);
		if ( beanObject != null ) {
		    Class beanClass = beanObject.getClass();
		    if (beanClass != null) {
			Method method = beanClass.getMethod ("set" + beanProperty, new Class [] { value.getClass() });
			if (method != null) {
				
				logger.logEvent(logger, "dbg", "Invoking " + beanID + "." + "set" + beanProperty + "(" + valueToLog + ")");
				method.invoke (beanObject, new Object [] { value });
			}

			else {
			    logger.logEvent(logger, "dbg", "Error calling " + beanID + "." + "set" + beanProperty + "(" + valueToLog + ")" + ": method is null!");
			}
		    } else {
				logger.logEvent(logger, "dbg", "Error: Unable to determine the class of bean [" + beanID + "]");
		    }
		} else {
			logger.logEvent(logger, "dbg", "Error: Unable to get bean with ID [" + beanID + "]");
		}
	    } else {
			logger.logEvent(logger, "dbg", "Error: Invalid arguments: bean ID (" + beanID + ") or bean property (" + beanProperty + ") is empty.");
	    }
	} catch (Exception x) {
	    logger.logEvent(logger, "dbg", "Error calling " + beanID + "." + "set" + beanProperty + "(" + valueToLog + "): " + x);
	}
    }

    
    /**
     * Extract a property value from a Java properties file
     * as specified by the key.<br>
     *
     * If the key is not found, or if 'null' is passed in
     * for either the file or value, null will be returned.
     */
    public static String getPropValue(String propFilename,
                                      String key) {
        String propValue = null;
        FileInputStream ins = null;
        try {
            ins = new FileInputStream(propFilename);
            Properties props = new Properties();
            props.load(ins);
            propValue = props.getProperty(key);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins!=null) {
                try {
                    ins.close();
                } catch (IOException ioe) {
                    // no-op
                }
            }
        }
        return propValue;
    }

    /**
     * Set the value of a property within a Java property
     * file.  If the specified file or directory structure
     * don't exist, this method will create them.<br>
     *
     * This is equivalent to this method call:<br>
     * &#160&#160&#160<i>setPropValue(&lt;file&gt;,&lt;key&gt;,&lt;value&gt;,null);</i><br>
     *
     * @param propFilename name of the property file
     * @param key name of the property within a Java propert file
     * @param value value of the specified property
     * @return <b>true</b> if successful, <b>false</b> otherwise
     */
    public static boolean setPropValue(String propFilename, 
			    							String key,
			    							String value) {
        return setPropValue(propFilename, key, value, null);
    }
    
    /**
     * Set the value of a property within a Java property
     * file.  If the specified file or directory structure
     * don't exist, this method will create them.<br>
     *
     * @param propFilename name of the property file
     * @param key name of the property within a Java propert file
     * @param value value of the specified property
     * @param header header comment to set at the top of the file
     * @return <b>true</b> if successful, <b>false</b> otherwise
     */
    public static boolean setPropValue(String propFilename, 
			    							String key,
			    							String value,
			    							String header) {
        boolean ret = true;
        FileOutputStream fileOutProperty = null;
        try {

            Properties properties = new Properties();

            FileInputStream filePropertyIs = null;  
            try {  
                filePropertyIs = new FileInputStream(propFilename);
                properties.load(filePropertyIs);
            } catch (Exception e) {
							e.printStackTrace();
            } finally {
                if(filePropertyIs != null) {
                    try{
                        filePropertyIs.close();
                    } catch (IOException ioex1) {
                    }
                }
            }

            properties.setProperty(key,value);

            // figure out if we need to create the directory before saving
            File fileProperty = new File(propFilename).getAbsoluteFile();
            File fileDir = new File(fileProperty.getParent());      
            if (!fileDir.exists()) {
                // try to create dir
                if (!createDir(fileProperty.getParent())) {
                    // give up
                    ret = false;
                }
            }

            if (ret) {
                // save properties
                fileOutProperty = new FileOutputStream(propFilename);
                properties.store(fileOutProperty, header);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if(fileOutProperty != null) {
                try{
                    fileOutProperty.close();
                } catch (IOException ex1) {
                }
            }
        }
        return ret;
    }
    
    /**
     * Method for merging multiple property files.
     *
     * An override properties file can be provided.  After
     * the property content of this override file is overlayed
     * on the target property property, and optional map of
     * properties to set can be specified.
     *
     *
     * @param target target file, all updates merged into this file
     * @param overrideFile optional file to overlay onto the target file
     * @param updates optional map of properties to set after override file processed
     * @param logger optional logging class
     */
    public static boolean mergePropertyFiles(String target,
                                             String overrideFile,
                                             Map updates,
                                             WizardAction logger) {
    	return mergePropertyFiles(target, overrideFile, updates, null, logger);
    }

    public static boolean mergePropertyFiles(String target,
                                             String overrideFile,
                                             Map updates,
                                             Map updatesToRemove,
                                             WizardAction logger) {
        boolean success = false;
        FileInputStream targetIs = null;
        FileInputStream overrideIs = null;
        FileOutputStream targetOs = null;
        try {
            // Load target properties
            Properties merged = new UnescapedProperties();
            merged.load(targetIs = new FileInputStream(target));

            if (overrideFile!=null) {

                if (logger!=null) {
                    logger.logEvent(logger,
                                    "dbg",
                                    "Utility.mergePropertyFiles merging " + overrideFile + " into " + target);
                }

                // If there are any overrides, set them
                Properties override = new Properties();
                override.load(overrideIs = new FileInputStream(overrideFile));

                Enumeration en = override.propertyNames();
                while (en.hasMoreElements()) {
                    String key = (String)en.nextElement();
                    String original = merged.getProperty(key);
                    String replacement = override.getProperty(key);
                    merged.setProperty(key, replacement);

                    if (original!=null) {
                        if (original.equals(replacement)) {
                            // We're setting the value to the same thing, so don't log it
                        } else {
                            if (logger!=null) {
                                logger.logEvent(logger,
                                                "dbg",
                                                "Utility.mergePropertyFiles restoring " + key + ": " + original + "->" + replacement);
                            }
                        }
                    } else {
                        // This is a new property - the override file has added it
                        if (logger!=null) {
                            logger.logEvent(logger,
                                            "dbg",
                                            "Utility.mergePropertyFiles setting " + key + ": " + replacement);
                        }
                    }
                }
            } else {
                if (logger!=null) {
                    logger.logEvent(logger,
                                    "dbg",
                                    "Utility.mergePropertyFiles merging changes into " + target);
                }
            }

            if (updates!=null) {
                // Setting values from map
                Iterator it = updates.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    String value = (String)updates.get(key);

                    if (logger!=null) {
                        logger.logEvent(logger,
                                        "dbg",
                                        "Utility.mergePropertyFiles setting " + key + "=" + value);
                    }
                    if ((updatesToRemove != null) && 
                    	(updatesToRemove == null || updatesToRemove.containsKey(key))) {
                    	// properties that are to be removed are not set here,
                    	// even if they are in the updates map
                    	continue;
                    }        
                    
                    merged.setProperty(key, value);
                }
            }

            if (updatesToRemove != null) {
            	// only the keys of this map are used; its values are ignored
                Iterator it = updatesToRemove.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String)it.next();

                    if (logger!=null) {
                        logger.logEvent(logger,
                                        "dbg",
                                        "Utility.mergePropertyFiles setting to remove " + key);
                    }
                    merged.remove(key);
                }
            }            

            merged.store(targetOs = new FileOutputStream(target), null);

            success = true;
        } catch (Exception e) {
            if (logger!=null) {
                logger.logEvent(logger,
                                "dbg",
                                "Utility.mergePropertyFiles encountered exception merging properties: " +
                                e.getMessage());
            }
            if (logger!=null) {
                logger.logEvent(logger,
                                "dbg",
                                getStackTrace(e));
            }
            success = false;
        } finally {
            try {
                if (targetIs != null) targetIs.close();
                if (overrideIs != null) overrideIs.close();
                if (targetOs != null) targetOs.close();
            } catch (IOException ex1) {
            }
        }
        return success;
    }
    
    /**
     * Method for merging multiple property files.
     *
     * An override properties file can be provided, whose
     * property content is overlayed on the target property file.
     *
     *
     * @param target target file, all updates merged into this file
     * @param overrideFile optional file to overlay onto the target file
     * @param logger optional logging class
     */
    public static boolean mergePropertyFiles(String target,
                                             String overrideFile,
                                             WizardAction logger) {
    	return mergePropertyFiles(target, overrideFile, null, null, logger);
    }

    public static boolean mergePropertyFiles(String target,
                                             Map updates,
                                             WizardAction logger) {
    	return mergePropertyFiles(target, null, updates, null, logger);
    }    
    
    /**
     * Simplified encrypt method to take input string &amp; provide
     * appropriate output for that string based on the rules of
     * the installer.
     *
     * This method does not attempt to log anything.
     *
     * @param input String to encrypt
     * @return String containing encrypted form of input, or empty
     *         string if input is null or blank
     */
    public static String encrypt(String input) {
        return encrypt(input, null);
    }

    /**
     * Encrypt method to take input string &amp; provide
     * appropriate output for that string based on the rules of
     * the installer.
     *
     * @param input String to encrypt
     * @param logger Logger class, if needed
     * @return String containing encrypted form of input, or empty
     *         string if input is null or blank
     */
    public static String encrypt(String input, WizardAction logger) {
	String encrypted = "";
	if ( (input != null) && (input.trim().length() > 0) ) {
	    try {
		encrypted = DESEncrypter.encrypt(input);
	    } catch (Exception e) {
		if ( logger != null ) {
		    logger.logEvent(logger, "dbg", "encrypt caught exception: " + e);
		    logger.logEvent(logger, "dbg", getStackTrace(e));
		} else {
		    e.printStackTrace();
		    System.out.println("exception message:" + e.getMessage());
		}

		encrypted = "EncryptionFailure";
	    } catch (NoClassDefFoundError ncdfe) {
		if ( logger != null ) {
		    logger.logEvent(logger, "dbg", "encrypt caught exception: " + ncdfe);
		    logger.logEvent(logger, "dbg", getStackTrace(ncdfe));
		} else {
		    ncdfe.printStackTrace();
		    System.out.println("exception message:" + ncdfe.getMessage());
		}

		encrypted = "EncryptionFailure";
	    }
	}

	return encrypted;
    }

    /**
     * Simplified decrypt method to take input string &amp; provide
     * appropriate output for that string based on the rules of
     * the installer.
     *
     * This method does not attempt to log anything.
     *
     * @param input String to decrypt
     * @return String containing decrypted form of input, or empty
     *         string if input is null or blank
     */
    public static String decrypt(String input) {
	return decrypt(input, null);
    }

    /**
     * Decrypt method to take input string &amp; provide
     * appropriate output for that string based on the rules of
     * the installer.
     *
     * @param input String to decrypt
     * @param logger Logger class, if needed
     * @return String containing decrypted form of input, or empty
     *         string if input is null or blank
     */
    public static String decrypt(String input, WizardAction logger) {
	String decrypted = "";
	if ( (input != null) && (input.trim().length() > 0) ) {
	    try {
		decrypted = DESEncrypter.decrypt(input);
	    } catch (Exception e) {
		if ( logger != null ) {
		    logger.logEvent(logger, "dbg", "decrypt caught exception: " + e);
		    logger.logEvent(logger, "dbg", getStackTrace(e));
		} else {
		    e.printStackTrace();
		    System.out.println("exception message:" + e.getMessage());
		}
		decrypted = "DecryptionFailure";
	    } catch (NoClassDefFoundError ncdfe) {
		if ( logger != null ) {
		    logger.logEvent(logger, "dbg", "decrypt caught exception: " + ncdfe);
		    logger.logEvent(logger, "dbg", getStackTrace(ncdfe));
		} else {
		    ncdfe.printStackTrace();
		    System.out.println("exception message:" + ncdfe.getMessage());
		}

		decrypted = "DecryptionFailure";
	    }
	}

	return decrypted;
    }

    /**
     * Return boolean indicating whether or not a given port is valid.
     *
     * @param port Port value as a string
     * @return Returns true if the port is between 1 and 65535
     */
    public static boolean isValidPort(String port) {
        try {
            int num = Integer.parseInt(port);
            if ( (num > 0) && (num < 65536) ) {
                return true;
            }

        } catch (Exception x) {
            // not a number
        }

        return false;
    }

    /**
     * Test whether a given path is valid for an installation target
     * directory.  The <i>directory</i> may not currently exist, and
     * a test using this method should not result in any other
     * permissions given to any other users.
     *
     * This method will create the new directory &amp; then call
     * deleteDirectory to restore the file system to its previous
     * state.
     *
     * Two log messages will be logged about this transaction (along
     * with any exceptions encountered along the way to support any
     * trouble-shooting efforts).
     *
     * The logEvent action is used for messages with a level of
     * "dbg" (debug).
     *
     * @param dirname the full path to the directory to be created
     * (&amp; then removed)
     * @param fs the FileService class for creating/removing the
     * directory
     * @param logger the WizardAction class for writing log messages
     * through
     * @return true if the directory name is evaluated to be a valid
     * (read: writable) directory name in this environment.  Invalid
     * names are most likely to be invalid length for the file system,
     * contain invalid characters for the file system (common
     * violations are invalid for Windows but allowed on UNIX), or
     * path that is too deep.
     */
    public static boolean validateDirectoryName(String dirname,
                                                FileService fs,
                                                WizardAction logger) {
        boolean valid = true;

        try {
            File f = new File(dirname);
            if (f.isDirectory()) {
                logger.logEvent(logger,
                                "dbg",
                                "ValidateDirectoryName determined that directory [" +
                                dirname +
                                "] already exists.");

                // It already exists...
                valid = true;
            } else if (f.exists()) {
                logger.logEvent(logger,
                                "dbg",
                                "ValidateDirectoryName determined that file named [" +
                                dirname +
                                "] already exists.");

                valid = false;
            } else {
                // Directory doesn't exist - create it, and remove it
                fs.createDirectory(dirname);
                fs.deleteDirectory(dirname);
                valid = true;
                logger.logEvent(logger,
                                "dbg",
                                "ValidateDirectoryName was able to create and remove the directory [" +
                                dirname +
                                "]");
            }
        } catch (ServiceException e) {
            logger.logEvent(logger,
                            "dbg",
                            "ValidateDirectoryName encountered exception testing directory [" +
                            dirname +
                            "]: " +
                            e.getMessage());
            logger.logEvent(logger,
                            "dbg",
                            getStackTrace(e));
            valid = false;
        }


        return valid;
    }

    /**
     * Capture stack trace from a Throwable that might
     * later be useful for trouble-shooting purposes.
     *
     * @param aThrowable the exception to get a stack
     * trace from
     * @return String version of stack trace called.
     */
    static public String getStackTrace(Throwable aThrowable) {
		String stacktrace = null;
		ByteArrayOutputStream byteArray = null;
		PrintWriter printWriter = null;
		try {
		    if (null == aThrowable) {
		       throw new IllegalArgumentException();
		    }
		    byteArray = new ByteArrayOutputStream();
		    printWriter = new PrintWriter(byteArray, true);
		    aThrowable.printStackTrace(printWriter);
		    stacktrace = byteArray.toString();
		} catch (Exception x) {
		    x.printStackTrace();
		} finally {
		    try {
		    	if(byteArray!=null){ byteArray.close(); }
		    	if(printWriter!=null){ printWriter.close(); }
		    } catch (IOException x) {
		    	x.printStackTrace();
		    }
		}
		return stacktrace;
    }

    /**
     * Execute a command &amp; get back the return code from the command,
     * the stdout &amp; stderr data captured from the child process.
     *
     * @param command The full command (along with all arguments)
     * @return CommandReturnBundle with the results of the command
     */
    static public CommandReturnBundle executeCommand(String command) {
        String[] arrCommand = {command};
        return executeCommand(arrCommand);
    }

    /**
     * Execute a command &amp; get back the return code from the command,
     * the stdout &amp; stderr data captured from the child process.
     *
     * @param command array of strings containing the full path to the
     * command &amp; all the arguments to be passed to the command
     * @return CommandReturnBundle with the results of the command
     */
    static public CommandReturnBundle executeCommand(String[] command) {
        final CommandReturnBundle crb = new CommandReturnBundle();

        try {
            Process p = null;
            if(command.length == 1){
                // A single element is executed as a full command line
                p = Runtime.getRuntime().exec(command[0]);
            }
            else {
                p = Runtime.getRuntime().exec(command);
            }

            // stderr is read beside stdout, so a child that fills either pipe can't block
            final InputStream stdErr = p.getErrorStream();
            final IOException[] stdErrFailure = new IOException[1];
            Thread stdErrReader = new Thread() {
                public void run() {
                    try {
                        crb.commandStdErr = captureProcessStdErr(stdErr);
                    } catch (IOException x) {
                        stdErrFailure[0] = x;
                    }
                }
            };
            stdErrReader.start();
            crb.commandStdOut = captureProcessStdOut(p.getInputStream());
            stdErrReader.join();
            if (stdErrFailure[0] != null) {
                throw stdErrFailure[0];
            }

            p.waitFor();
            int rc = p.exitValue();

            p.destroy();

            crb.setErrorCode(rc);
            crb.logMessages.add("Utility.executeCommand" + "(" + getCommandLine(command) + ")" + " returned " + rc);

        } catch (Throwable x) {
            crb.logMessages.add("Utility.executeCommand returning " + crb.success + " after catching exception " + x);
            crb.logMessages.add("Stacktrace: " + getStackTrace(x));
        }
        return crb;
    }

    /**
     * Capture standard out of the child process for trouble-shooting &amp;
     * logging purposes.
     *
     * @param is InputStream for stdout captured from child process.
     * @return String containing all of the stdout captured from the child
     * (or <b>null</b> if no output for stdout was captured).
     */
    private static String captureProcessStdOut(InputStream is)
	throws java.io.IOException {

	BufferedReader in = null;
	try {
	    in = new BufferedReader(new InputStreamReader(is));
	    String line = null;

	    StringBuffer output = new StringBuffer("");

	    while((line = in.readLine()) != null) {
		output.append(line + "\n");
	    }

	    return output.length()==0 ? null : output.toString();

	} finally {
	    if (in!=null) {
		try { in.close(); } catch (IOException e) { }
	    }
	}
    }

    /**
     * Capture standard error of the child process for trouble-shooting &amp;
     * logging purposes.
     *
     * @param is InputStream for stderr captured from child process
     * @return String containing all of the stderr captured from the child
     * (or <b>null</b> if no output for stderr was captured).
     */
    private static String captureProcessStdErr(InputStream is)
	throws java.io.IOException {

	BufferedReader in = null;
	try {
	    in = new BufferedReader(new InputStreamReader(is));
	    String line = null;
	    StringBuffer output = new StringBuffer("");

	    while((line = in.readLine()) != null) {
		output.append(line + "\n");
	    }

	    return output.length()==0 ? null : output.toString();

	} finally {
	    if (in!=null) {
		try { in.close(); } catch (IOException e) { }
	    }
	}
    }
    
    /**
     * Returns a representation of the specified command line in a String.
     * This is useful for logging and tracing. Passwords are filtered.
     */
    private static String getCommandLine(String[] cmdLine) {
    	String arrayElem = null;
    	List singles = new Vector();
    	StringTokenizer st = null;
    	for(int k=0; k < cmdLine.length; k++) {
    		arrayElem = cmdLine[k];
    		st = new StringTokenizer(arrayElem);
    		while(st.hasMoreTokens()) {
    			singles.add(st.nextToken());
    		}
    	}
    	cmdLine = new String[singles.size()];
    	Iterator iter = singles.iterator();
    	int z = 0;
    	while(iter.hasNext()) {
    		cmdLine[z] = (String)iter.next();
    		z++;
    	}
     
        // Create a StringBuffer from the individual elements. Escape/mask any
        // password arguments.
        boolean nextArgIsPassword = false;
        StringBuffer sb = new StringBuffer(128);
        if (cmdLine != null) {
            for (int i = 0; i < cmdLine.length; i++) {
                if (nextArgIsPassword) {
                    nextArgIsPassword = false;
                    // Mask the password with *
                    for (int j = 0; j < cmdLine[i].length(); j++) {
                        sb.append("*");
                    }
                    sb.append(" ");
                } else {
                    sb.append(cmdLine[i]).append(" ");
                }
                if (cmdLine[i].equals("-password")) {
                    nextArgIsPassword = true;
                }
            }
        }
        return sb.toString().trim();
    }

    /**
     * Test to determine whether the operating system is
     * Microsoft Windows.
     *
     * @return true if running on Microsoft Windows.
     */
    public static boolean isWindows() {
        if (System.getProperty("os.name").toLowerCase().indexOf("windows")>=0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create a directory, including any missing parent directories
     */
    private static boolean createDir(String dirName) {

        File fileDir = new File(dirName);      
        if (fileDir.exists()) {
            return true;
	    }

        File fileDirParent = new File(fileDir.getParent());      
        if (!fileDirParent.exists()) {
            // try to create parent
            if (!createDir(fileDir.getParent())) {
                // give up
                return false;
            }
	    }

        try{
            if (fileDir.mkdir()) {
                // created dir
                return true;
            } else {
                // error creating dir
                return false;
            }
        } catch(Exception e){
            System.out.println(e);
            // error creating dir
            return false;
	    }

    }


    /**
     * Execute a Windows command
     *
     * @param command the command to run &amp; its arguments
     * @param l logger to log status through
     *
     * @return <b>true</b> if the command executed with return
     * code of zero, <b>false</b> otherwise.
     */
    public static boolean executeWindowsCommand(String command,
                                                WizardLog l) {
        CommandReturnBundle crb;

        crb = executeCommand(command);
        return processResults(crb, l);

    }


    /**
     * Execute a Unix command
     *
     * @param command the command to run &amp; its arguments
     * @param l logger to log status through
     *
     * @return <b>true</b> if the command executed with return
     * code of zero, <b>false</b> otherwise.
     */
    public static boolean executeUnixCommand(String[] command,
                                             WizardLog l) {
        CommandReturnBundle crb;

        crb = executeCommand(command);
        return processResults(crb, l);

    }


    /**
     * Log the messages collected while running the command,
     * along with any captured standard output and standard
     * error of the command.
     *
     * @param crb input parameter for all associated data
     * @param l output for all logging data
     */
    private static boolean processResults(CommandReturnBundle crb,
                                          WizardLog l) {

        l.logEvent(l, "dbg", "Resoult from command execution:\n");
        Iterator it = crb.logMessages.iterator();
        while(it.hasNext()) {

            l.logEvent(l, "dbg", it.next());

        }

        if (crb.commandStdOut!=null) {
            l.logEvent(l, "dbg", "Standard output from command:\n" + crb.commandStdOut);
        }

        if (crb.commandStdErr!=null) {
            l.logEvent(l, "err", "Standard error from command:\n" + crb.commandStdErr);
        }

        return crb.success;
    }
    
    /**
     * Set a file to read-only. This currently does nothing.
     *
     * @param fileName The file to be set read-only.
     * @return always true
     */
    public static boolean setFileReadOnly(String fileName, WizardLog l) {
    	return true;
    }
}
