package com.syrerio.cas.install.manager;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.file.FileService;
import com.syrerio.cas.install.common.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public class AMValidateDatabase extends WizardAction {

  private static final String COPYRIGHT =
  "\n\nLicensed Materials - Property of Example Corp\n" +
    "(C)Copyright Example Corporation 2004.\n" +
    "All Rights Reserved.\n"  +
    "US Government Users Restricted Rights - Use, duplication \n" +
    "or disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  private static final String VALID = "true";
  private static final String INVALID = "false";

  private String validInput = "";
  private String errorMessage = "";
  private StringBuffer errorBuf = null;
  private String cloudscapeName = "cloudscape";

  // IS wizard variables
  String dbTypeLocation = null;

  String dbName = null;
  String dbInstanceName = null;
  String dbLocation = null;
  String dbRuntimeUserid = null;
  String dbRuntimePassword = null;
  String dbAdminUserid = null;
  String dbProvideAdminCredentials = null;
  String dbAdminPassword = null;
  String dbHost = null;
  String dbPort = null;
  
  String wasLocation = null;
  String installLocation = null;
  
  String dbType = null;
  String dbConnectionMode = null;
  
  private String aliasPanel = null; // true(yes alias), false(no alias but it still local)

  // Names of Wizard variables set by this class
  private String dbInfoTitle = "";
  private String intuitivePath = "false";
  
  // Other instance variables
  boolean isWindows;

  public AMValidateDatabase() {
    super();
  }

  public void execute(WizardBeanEvent event) {
    isWindows = (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0);
    validInput = VALID;

    resolveStrings();

    normalizeCloudscapeName();
    
    // Validate IF strings and file names only first
    // since it is less costly than trying to make a connection
    validateFields();
    validateFile(); 

    // Validate connection for DB2 or Oracle
    validateConnection();

    if (validInput.equals(VALID)) {
      logEvent(this, "dbg", "AMValidateDatabase validation succeeded.");

      // Set the validated values on the AMVariables bean
      Utility.setBeanValue("AMVariables", "DBType", dbType, this);
      Utility.setBeanValue("AMVariables", "DBConnectionMode", dbConnectionMode, this);
      Utility.setBeanValue("AMVariables", "DBName", dbName, this);
      Utility.setBeanValue("AMVariables", "DBLocation", dbLocation, this);
      Utility.setBeanValue("AMVariables", "DBRuntimeUserID", dbRuntimeUserid, this);
      Utility.setBeanValue("AMVariables", "DBRuntimePassword", dbRuntimePassword, this, false);
      Utility.setBeanValue("AMVariables", "DBProvideAdminCredentials", dbProvideAdminCredentials, this);
      if (dbProvideAdminCredentials.equals("true")) {
        Utility.setBeanValue("AMVariables", "DBAdminUserID", dbAdminUserid, this);
        Utility.setBeanValue("AMVariables", "DBAdminPassword", dbAdminPassword, this, false);
      } else {
        Utility.setBeanValue("AMVariables", "DBAdminUserID", dbRuntimeUserid, this);
        Utility.setBeanValue("AMVariables", "DBAdminPassword", dbRuntimePassword, this, false);
      }
      Utility.setBeanValue("AMVariables", "DBHostname", dbHost, this);
      Utility.setBeanValue("AMVariables", "DBPort", dbPort, this);
    } else {
      logEvent(this, "dbg", "Error: AMValidateDatabase validation failed.");
    }

    Utility.setBeanValue("AMVariables", "validationSuccess", validInput, this);
    errorMessage = errorBuf.toString();
  }

  private void resolveStrings() {
    // Resolve ALL the inputs, considering the possibility of who knows what kind of strings input here

    // First, get String values for the panel variables
    aliasPanel = resolveString(aliasPanel);
    dbTypeLocation = resolveString("$W(DatabaseSelection.DBSelection)");
    dbRuntimeUserid = resolveString("$W(DBCredentials.DBRuntimeUserID)");
    dbRuntimePassword = resolveString("$W(DBCredentials.DBRuntimePassword)");
	dbProvideAdminCredentials = resolveString("$W(DBCredentials.DBProvideAdminCredentials)");
    dbAdminUserid = resolveString("$W(DBCredentials.DBAdminUserID)");
    dbAdminPassword = resolveString("$W(DBCredentials.DBAdminPassword)");
    if (aliasPanel.equals("true")) {
      dbHost = resolveString("$W(DBAliasAdds.DBHostname)");
      dbPort = resolveString("$W(DBAliasAdds.DBPort)");
    } else {
      dbHost = resolveString("$W(DBInfoRemote.DBHostname)");
      dbPort = resolveString("$W(DBInfoRemote.DBPort)");
    }
    wasLocation = resolveString("$W(AMVariables.WASLocation)");
    installLocation = resolveString("$N($W(AMVariables.installLocation), /)");

    dbProvideAdminCredentials = ((dbProvideAdminCredentials.indexOf("true") >= 0) ? "true" : "false");
    cloudscapeName = resolveString("$W(AMVariables.cloudscapeName)");

    // Determine the 4 variables needed to go into the properties file
    if ("cloudscapelocal".equals(dbTypeLocation) || "derbylocal".equals(dbTypeLocation)) {
      dbName = resolveString("$W(DBInfoCloudscape.DBName)");
      dbLocation = wasLocation;
      dbType = cloudscapeName;
      dbConnectionMode = "local";
    } else if ("db2local".equals(dbTypeLocation)) {
      dbName = resolveString("$W(DBInfoLocal.DBName)");
      dbLocation = resolveString("$W(DBInfoLocal.DBLocation)");
      dbType = "db2";
      dbConnectionMode = "local";
    } else if ("db2alias".equals(dbTypeLocation)) {
      dbName = resolveString("$W(DBInfoLocal.DBName)");
      dbLocation = resolveString("$W(DBInfoLocal.DBLocation)");
      dbType = "db2";
      dbConnectionMode = "alias";
      dbInfoTitle =  resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_INFO_ALIAS_NOT_EXIST, " + dbName + ")");
    } else if ("oraclelocal".equals(dbTypeLocation)) {
      dbName = resolveString("$W(DBInfoLocal.DBName)");
      dbLocation = resolveString("$W(DBInfoLocal.DBLocation)");
      dbType = "oracle";
      dbConnectionMode = "local";
    } else if ("db2remote".equals(dbTypeLocation)) {
      dbName = resolveString("$W(DBInfoRemote.DBName)");
      dbLocation = resolveString("$W(DBInfoRemote.DBLocation)");
      dbType = "db2";
      dbConnectionMode = "remote";
    } else if ("oracleremote".equals(dbTypeLocation)) {
      dbName = resolveString("$W(DBInfoRemote.DBName)");
      dbLocation = resolveString("$W(DBInfoRemote.DBLocation)");
      dbType = "oracle";
      dbConnectionMode = "remote";
    }
    intuitivePath = "false";
  }
  
  /**
   * Take any input that is related to cloudscape/derby and
   *  see if it needs to be normalized somehow to make a minimal
   *  attempt to make all nodes of like named databases the same.
   * 
   * First ensure that the db name is not blank.  If it is, then
   *  reset it to the default "IBMCDB" value.
   * 
   * If the dbName does not begin with either a "/" or an alpha-
   * character followed by ":", then prepend the installLocation.
   * 
   * If the dbName does begin with an alpha-character followed by
   *  ":" but not followed by "/", then insert a "/" after the ":".
   *  
   * Finally, validate the resulting directory name so that the user
   *  is notified of invalid input.
   */
  private void normalizeCloudscapeName() {
    // Do nothing if this is not Cloudscape or Derby
	if (!("cloudscape".equals(dbType) || "derby".equals(dbType))) {
		return;
	}
	  
	String originalDBName = dbName;
	boolean rc = true;
	
	// set database name to default value if it is blank
    if (dbName.trim().equals("")) {
    	logEvent(this, "dbg", "The database name is empty, and will be reset to the default value of \"IBMCDB\"");
    	dbName="IBMCDB";
    } else {
      dbName = resolveString("$N(" + dbName + ", /)");
    }
    
    // modify name if necessary to have installLocation prepended
    if (isWindows) {
      if (dbName.charAt(0) == '/') {
        // already an absolute path
        // (don't prepend installLocation)
      } else if (dbName.length() > 2) {
        if ( dbName.charAt(1) == ':') {
          if ( dbName.charAt(2) != '/') {
        	// need forward-slash added to alpha-character followed by ":"
        	StringBuffer buf = new StringBuffer(dbName.substring(0,2));
        	buf.append("/");
        	buf.append(dbName.substring(2));
        	dbName = buf.toString();
          }
          // Either way, no need to prepend installLocation
        } else {
          // dbName has no drive prefix, so it is
          //  relative to installLocation
          dbName = installLocation + "/" + dbName;
        }
      } else {
        // dbName is too short to hold a drive prefix, so it needs
        //  installLocation prepended
        dbName = installLocation + "/" + dbName;    	  
      }
    } else { // not windows
      if (dbName.startsWith("/")) {
        // already an absolute path
        // (don't prepend installLocation)
      } else {
        // doesn't start with "/", so it needs
        //  installLocation prepended
        dbName = installLocation + "/" + dbName;
      }
    }
    
    if (dbName.equals(originalDBName)) {
    	logEvent(this, "dbg", "The cloudscape/Derby database name \"" + dbName + "\" has been left unchanged.");
    } else {
    	logEvent(this, "dbg", "The cloudscape/Derby database name \"" + originalDBName + "\" has been modified to \"" + dbName + "\"");
    }
    
    try {
      FileService fs = (FileService)getService("fileService");
      // Quick check of the directory name before any connection is attempted
      rc = Utility.validateDirectoryName(dbName, fs, this);
    } catch (Exception x) {
      rc = false;
      logEvent(this, "dbg", "AMValidateDatabase caught exception trying to validate Cloudscape/Derby DB Name: " + x.getMessage());
      logEvent(this, "dbg", "Stacktrace: " + Utility.getStackTrace(x));
    }
    if (rc == false) {
    	validInput = INVALID;
    }
  }

  private void validateFields() {
    // Validates 'fields' for basic content (empty strings, etc)

    errorBuf = new StringBuffer(resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2227E)"));
    
    boolean dbNameLabelBasicsOkay = emptyFieldTest(dbName, "$W(DBMessages.DBNameLabel)");
    if (dbNameLabelBasicsOkay) {
    	if (dbType.equals("db2")) {
            if (dbName.length() > 8) {
                String message = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_DATABASE_NAME, $W(DBMessages.DBNameLabel), " + dbName + ")");
                errorBuf.append(message);
                logEvent(this, "dbg", message);
                validInput = INVALID;
            }
    	}
    }
    
    if (dbConnectionMode.equals("remote")) {
      emptyFieldTest(dbHost, "$W(DBMessages.DBHostnameLabel)");
      if (! Utility.isValidPort(dbPort)) {
        String message = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_PORT_NUMBER, $W(DBMessages.DBPortLabel) , " + dbPort + ")");
        errorBuf.append(message);
        logEvent(this, "dbg", message);
        validInput = INVALID;
      }
    }
    if ( !(dbType.equals("cloudscape") || dbType.equals("derby")) ) {
    	emptyFieldTest(dbRuntimeUserid, "$W(DBMessages.DBRuntimeUserIDLabel)");
    	emptyFieldTest(dbRuntimePassword, "$W(DBMessages.DBRuntimePasswordLabel)");
    	if (dbProvideAdminCredentials.equals("true")) {
    		emptyFieldTest(dbAdminUserid, "$W(DBMessages.DBAdminUserIDLabel)");
    		emptyFieldTest(dbAdminPassword, "$W(DBMessages.DBAdminPasswordLabel)");
    	}
    }
  }

  /**
   * 
   * @param field
   * @param label
   */
  private boolean emptyFieldTest(String field, String label) {
    boolean rc = true;
    if (field.equals("")) {
      String message = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_EMPTY_FIELD, " + label + ")");
      errorBuf.append(message);
      logEvent(this, "dbg", message);
      validInput = INVALID;
      rc = false;
    }
    return rc;
  }

  /**
   * Verify that the file exists. The logic is to keep checking until a file is found,
   * generate error message only when no files are found
   */
  private void validateFile() {
    String[] filenames = null;
    String[] intuitivePathFilenames = null;
    String message = null;

    if ("db2".equals(dbType)) {
      filenames = new String[1];
      intuitivePathFilenames = new String[1];
      if (dbConnectionMode.equals("remote")) {
        filenames[0] = dbLocation + "/java/db2jcc.jar";
        intuitivePathFilenames[0] = dbLocation + File.separator + "db2jcc.jar";
      } else {
        if (isWindows) {
          filenames[0] = dbLocation + "/bin/db2cmd.exe";
          intuitivePathFilenames[0] = null;
        } else {
          filenames[0] = dbLocation + "/bin/db2";
          intuitivePathFilenames[0] = null;
        }
      }
    } else if ("oracle".equals(dbType)) {
      filenames = new String[2];
      intuitivePathFilenames = new String[2];
      filenames[0] = dbLocation + "/jdbc/lib/ojdbc14.jar";
      intuitivePathFilenames[0] = dbLocation + File.separator + "ojdbc14.jar";
      filenames[1] = dbLocation + "/jdbc/lib/classes12.zip";
      intuitivePathFilenames[1] = dbLocation + File.separator + "classes12.zip";
    }
    // Cloudscape directory already validated earlier

    if (filenames != null) { // Must be db2 or oracle
      boolean anyFileValid = false;
      for (int i=0; i<filenames.length && i<intuitivePathFilenames.length; i++) {
        String filename = resolveString("$N(" + filenames[i] + ")");
        File f = new File(filename);
        if (f.exists()) {
          logEvent(this, "dbg", "AMValidateDatabase succeeded in finding database signature file " + filename);
          anyFileValid = true;
          break;
        } else if(intuitivePathFilenames[i] != null) { // check extrapolated path
          filename = intuitivePathFilenames[i];
          File file = new File(filename);
          if(file.exists()) {
			intuitivePath = "true";
			Utility.setBeanValue("AMVariables", "intuitivePath", intuitivePath, this);
			logEvent(this, "dbg", "AMValidateDatabase succeeded in finding database signature file " + filename);
			anyFileValid = true;
			break;
          }
          message = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_DATABASE_SIG_FILE, $W(DBMessages.DBLocationLabel), " + filename + ")");
          logEvent(this, "dbg", message);
        } else {
          message = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_DATABASE_SIG_FILE, $W(DBMessages.DBLocationLabel), " + filename + ")");
          logEvent(this, "dbg", message);
        }
      }
      if (!anyFileValid) {
    	  // Last signature file tested still said "not found", so print its associated message
    	  errorBuf.append(message);
          validInput = INVALID;
      }
    }
  }

  /**
   *  Validates the database credentials by attempting a connection
   *  or an attach for the selected database type.
   */
  private void validateConnection() {
    boolean runtime = true;
    boolean admin = true;
    String location = dbLocation;

    // Format location for validation
    if (isWindows) {
      if (location != null && !location.endsWith("\\")) {
        location = location + "\\";
      }
    } else {
      if (location != null && !location.endsWith("/")) {
        location = location + "/";
      }
    }
    
    try {
      if ("db2".equals(dbType)) {
       if (dbConnectionMode.equals("remote")) {
          runtime = validateDB2Type4(location, dbName, dbHost, dbPort, dbRuntimeUserid, dbRuntimePassword);
          if ("true".equals(dbProvideAdminCredentials)) {
            admin = validateDB2Type4(location, dbName, dbHost, dbPort, dbAdminUserid, dbAdminPassword);
          }
        } else if (dbConnectionMode.equals("alias") && aliasPanel.equals("true")) {
          runtime = validateDB2alias(location, dbName, dbHost, dbPort, dbRuntimeUserid, dbRuntimePassword);
          if ("true".equals(dbProvideAdminCredentials)) {
            admin = validateDB2alias(location, dbName, dbHost, dbPort, dbAdminUserid, dbAdminPassword);
          }
        } else if (dbConnectionMode.equals("local") ||
                  (dbConnectionMode.equals("alias") && aliasPanel.equals("false")) ) {
          dbInstanceName = getDb2InstanceName(location);
          runtime = validateDB2Type2(location, dbRuntimeUserid, dbRuntimePassword);
          if ("true".equals(dbProvideAdminCredentials)) {
            admin = validateDB2Type2(location, dbAdminUserid, dbAdminPassword);
          }
        }
      } else if ("oracle".equals(dbType)) {
        if (dbConnectionMode.equals("remote")) {
          if ("true".equals(dbProvideAdminCredentials)) {
            admin = validateOracleType4(location, dbName, dbHost, dbPort, dbAdminUserid, dbAdminPassword);
            runtime = validateOracleType4(location, dbName, dbHost, dbPort, dbRuntimeUserid, dbRuntimePassword);
          } else {
            runtime = validateOracleType4(location, dbName, dbHost, dbPort, dbRuntimeUserid, dbRuntimePassword);
          }
        } else if (dbConnectionMode.equals("local")) {
          try {
            if ("true".equals(dbProvideAdminCredentials)) {
              admin = validateOracleType2(location, dbName, dbAdminUserid, dbAdminPassword);
              runtime = validateOracleType2(location, dbName, dbRuntimeUserid, dbRuntimePassword);
            } else {
              runtime = validateOracleType2(location, dbName, dbRuntimeUserid, dbRuntimePassword);
            }
          } catch (java.lang.UnsatisfiedLinkError ule) {
            runtime = false;
            admin = false;
            logEvent(this, "wrn", "Problem with loading native libraries: " + ule.getMessage());
          }
        }
      } else if ("cloudscape".equals(dbType) || "derby".equals(dbType)) {
        // No credentials are validated for Cloudscape/Derby,
        // so both values are set to true (success).
        runtime = true;
        admin = true;
      }
    } catch (Exception x) {
      // un successful validation
      runtime = false;
      admin = false;
      logEvent(this, "dbg", "Exception encountered while validating database credentials: " + x.getMessage());
      logEvent(this, "dbg", "Stacktrace: " + Utility.getStackTrace(x));
    }

    aliasPanel = "false"; // default value
    if (!runtime) {
      logEvent(this, "dbg", "Database Runtime credential validation failed for " + dbType + "/" + dbConnectionMode);
      logEvent(this, "dbg", "Location: " + dbLocation + ", User ID: " + dbRuntimeUserid + ", Name: " + dbName + ", Host: " + dbHost + ", Port: " + dbPort);
    }
    if (!admin) {
      logEvent(this, "dbg", "Database Admin credential validation failed for " + dbType + "/" + dbConnectionMode);
      logEvent(this, "dbg", "Location: " + dbLocation + ", User ID: " + dbAdminUserid + ", Name: " + dbName + ", Host: " + dbHost + ", Port: " + dbPort);
    }

    if (!runtime || !admin) {
      String dbTypeLabel = "DB2 Universal Database";
      if ("oracle".equals(dbType)) {
        dbTypeLabel = "Oracle Database";
      } else if ("cloudscape".equals(dbType)) {
        dbTypeLabel = "Cloudscape";
      }
      String message = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2162E, " + dbTypeLabel + "," + dbHost + ")");
      errorBuf.append(message);
      validInput = INVALID;
      if ("db2".equals(dbType) && dbConnectionMode.equals("alias")) {
        aliasPanel = "true";
      }
    }

    return;
  }

  /**
   *
   * @param dbLoc
   * @param userid
   * @param pword
   * @throws IOException
   * @throws InterruptedException
   */
  public boolean validateDB2Type2(String dbLoc, String userid, String pword) throws IOException, InterruptedException{
    int rc = -1;
    if (isWindows){                //in windows
      Properties p = getEnvVars();
      String startCommand = "db2cmd /w /c /i \"db2start\"";

      String attachCommand = "";
      if (aliasPanel.equals("false") && !dbConnectionMode.equals("local")){
        attachCommand = "db2cmd /w /c /i \"db2 attach to '" + dbName + "' user '" + userid + "' using '" + pword + "'\"";
      } else {
        attachCommand = "db2cmd /w /c /i \"db2 attach to '" + p.get("DB2INSTANCE") + "' user '" + userid + "' using '" + pword + "'\"";
      }
      String detachCommand = "db2cmd /w /c /i \"db2 detach\"";

      executeCommand(startCommand);
      rc = executeCommand(attachCommand, pword, userid);
      executeCommand(detachCommand);

    } else {                       //in UNIX
      //run db2start command before validating
      String[] startCommands = {"sh", "-c", "su - \"$1\" -c \"db2start\"", "sh", userid};
      executeCommandArray(startCommands);

      if (aliasPanel.equals("false") && !dbConnectionMode.equals("local")){
        String[] attachCommands = {"sh", "-c", ". \"$1\"db2profile;db2 attach to \"$2\" user \"$3\" using \"$4\"", "sh", dbLoc, dbName, userid, pword};
        rc = executeCommandArray(attachCommands);

      } else {
        String[] attachCommands = {"sh", "-c", ". \"$1\"db2profile;db2 attach to $DB2INSTANCE user \"$2\" using \"$3\"", "sh", dbLoc, userid, pword};
        rc = executeCommandArray(attachCommands);
      }
      String[] detachCommands = {"sh", "-c", ". \"$1\"db2profile;db2 detach", "sh", dbLoc};
      executeCommandArray(detachCommands);
    }

    if (rc == 0) {
      return true;
    }

    return false;
  }


  /**
   * Get DB2 instance name based on OS platforms
   * @param dbLoc DB2 location
   * @return
   * @throws IOException
   */
  private String getDb2InstanceName(String dbLoc) throws IOException {
    String db2InstanceName;

    if (isWindows) {
      /*
       * All Windows platforms
       */
      Properties props = getEnvVars();
      db2InstanceName = (String)props.get("DB2INSTANCE");
    } else {
      /*
       * UNIX platforms
       */
      Runtime runtime = Runtime.getRuntime();
      StringBuffer sb = new StringBuffer();
      BufferedReader reader = null;

      String[] commands = {"sh", "-c", ". \"$1\"db2profile;echo $DB2INSTANCE", "sh", dbLoc};
      try {
        Process p = runtime.exec(commands);

        reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String currentLine;
        while ((currentLine = reader.readLine()) != null) {
          sb.append(currentLine.trim());
        }
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException ignore) {
          }
        }
      }
      db2InstanceName = sb.toString();
    }

    return db2InstanceName;
  }

  /**
   * Connect to server without using alias
   * @param dbLoc DB2 location
   * @param dbName DB2 name
   * @param dbHost remote server host
   * @param dbPort remote server port
   * @param userid user ID to access remote DB
   * @param pword pass word to access remote DB
   * @return
   * @throws Exception
   */
  public boolean validateDB2Type4(String dbLoc, String dbName, String dbHost,
                                  String dbPort, String userid, String pword) throws Exception {
    URL[] url = new URL[2];
    if("false".equals(intuitivePath)){
        url[0] = new URL("file", null, dbLoc + "java" + File.separator + "db2jcc.jar");
        url[1] = new URL("file", null, dbLoc + "java" + File.separator + "db2jcc_license_cu.jar");
    }else {
        url[0] = new URL("file", null, dbLoc + File.separator + "db2jcc.jar");
        url[1] = new URL("file", null, dbLoc + File.separator + "db2jcc_license_cu.jar");
    }

    URLClassLoader classloader = new URLClassLoader(url, AMValidateDatabase.class.getClassLoader());

    int rc = -1; // Assume failure, but expect success.
    Properties props = new Properties();
    props.put("user",userid);
    props.put("password", pword);

    try {
      attemptConnection(classloader, "com.ibm.db2.jcc.DB2Driver", "jdbc:db2://" + dbHost + ":" + dbPort + "/" + dbName, props);
      rc = 0;
    } catch (SQLException sqle) {
      logEvent(this, "dbg", "SQLException encountered in validateDB2Type4(): " + sqle.toString());
    }
    if (rc==0) {
      return true;
    }
    return false;
  }

  /**
   * Connect to server using alias
   * @param dbLoc DB2 location
   * @param dbName DB2 name
   * @param dbHost remote server host
   * @param dbPort remote server port
   * @param userid user ID to access remote DB
   * @param pword pass word to access remote DB
   * @return
   * @throws Exception
   */
    public boolean validateDB2alias(String dbLoc, String dbName, String dbHost,
                                     String dbPort, String userid, String pword) throws Exception{
      int rc = -1;
      if (isWindows) {
        getEnvVars();

        String catalogCommand = "db2cmd /w /c /i \"db2 catalog tcpip node 'CAS_NODE' remote '" + dbHost + "' server '" + dbPort + "'\"";
        String terminateCommand = "db2cmd /w /c /i \"db2 terminate \"";
        String attachCommand = "db2cmd /w /c /i \"db2 attach to 'CAS_NODE' user '" + userid + "' using '" + pword + "'\"";
        String detachCommand = "db2cmd /w /c /i \"db2 detach\"";
        String uncatalogCommand = "db2cmd /w /c /i \"db2 uncatalog node 'CAS_NODE'\"";


        executeCommand(catalogCommand);
        executeCommand(terminateCommand);
        rc = executeCommand(attachCommand, pword, userid);
        executeCommand(detachCommand);
        executeCommand(uncatalogCommand);

      } else { // UNIX
        String catalogCommands = "su - " + shellQuote(userid) + " -c . " + shellQuote(dbLoc + "db2profile") + "; db2 catalog tcpip node CAS_NODE remote " +  shellQuote(dbHost) + " server " +  shellQuote(dbPort);
        catalog(catalogCommands);
        String[] terminateCommand = {"sh", "-c", ". \"$1\"db2profile;db2 terminate", "sh", dbLoc};
        executeCommandArray(terminateCommand);
        String[] attachCommands = {"sh", "-c", ". \"$1\"db2profile;db2 attach to CAS_NODE user \"$2\" using \"$3\"", "sh", dbLoc, userid, pword};
        rc = executeCommandArray(attachCommands);
        String[] detachCommands = {"sh", "-c", ". \"$1\"db2profile;db2 detach", "sh", dbLoc};
        executeCommandArray(detachCommands);
        String uncatalogCommands = "su - " + shellQuote(userid) + " -c . " + shellQuote(dbLoc + "db2profile") + "; db2 uncatalog node CAS_NODE";
        catalog(uncatalogCommands);
  
      }

      if (rc == 0) {
        return true;

      }

      return false;
    }



  /**
   * Run cataloging and uncataloging command from a generated shell script
   * @param catalogCommands
   * @throws InterruptedException
   * @throws IOException
   */
  private void catalog(String catalogCommands) throws InterruptedException, IOException {
    String begin = "#!/bin/sh \n";
    String name = "script";
    String chmodCommnad = "chmod 755 " + name;
    String command = "./" + name;
    File file = new File(name);
    file.deleteOnExit();

    BufferedWriter out = new BufferedWriter(new FileWriter(file));
    out.write(begin);
    out.write(catalogCommands);
    out.close();

    Process proc = Runtime.getRuntime().exec(chmodCommnad);
    System.out.print(chmodCommnad);
    proc.waitFor();
    System.out.print(proc.exitValue());
    proc = Runtime.getRuntime().exec(command);
    System.out.print(command);
    proc.waitFor();
  }

  /**
   * Creates the class loader for the Oracle JDBC driver files once.
   * @param dbLoc Oracle location
   */
  private void loadOracleDriver(String dbLoc) throws Exception {
    if (oracleDriverLoader == null) {
      URL[] url = new URL[2];
      if("false".equals(intuitivePath)){
          url[0] = new URL("file", null, dbLoc + "jdbc" + File.separator + "lib" + File.separator + "ojdbc14.jar");
          url[1] = new URL("file", null, dbLoc + "jdbc" + File.separator + "lib" + File.separator + "classes12.zip");
      }else {
          url[0] = new URL("file", null, dbLoc + File.separator + "ojdbc14.jar");
          url[1] = new URL("file", null, dbLoc + File.separator + "classes12.zip");
      }

      oracleDriverLoader = new URLClassLoader(url, AMValidateDatabase.class.getClassLoader());
    }
  }

  /**
   * Connect to a local Oracle database through the OCI driver
   * @param dbLoc Oracle location
   * @param dbName Oracle database name
   * @param userid  user ID to access the DB
   * @param pword  pass word to access the DB
   * @return
   * @throws Exception
   */
  public boolean validateOracleType2(String dbLoc, String dbName, String userid, String pword) throws Exception {
    loadOracleDriver(dbLoc);
    int rc = -1; // Assume failure.
    Properties props = new Properties();
    props.put("user", userid);
    props.put("password", pword);
    if ("sys".equalsIgnoreCase(userid)) {
      props.put("internal_logon", "sysdba");
    }
    
    try {
      attemptConnection(oracleDriverLoader, "oracle.jdbc.OracleDriver", "jdbc:oracle:oci:@" + dbName, props);
      rc = 0;
    } catch (SQLException sqle) {
      logEvent(this, "dbg", "SQLException encountered in validateOracleType2(): " + sqle.toString());
    }
    if (rc==0) {
      return true;
    }
    return false;
  }

    /**
   * Connect to a remote Oracle database through the thin driver
   * @param dbLoc Oracle location
   * @param dbName Oracle database name
   * @param dbHost remote server host
   * @param dbPort remote server port
   * @param userid user ID to access remote DB
   * @param pword pass word to access remote DB
   * @return
   * @throws Exception
   */
  public boolean validateOracleType4(String dbLoc, String dbName, String dbHost, String dbPort, String userid, String pword) throws Exception {
    loadOracleDriver(dbLoc);

    int rc = -1; // Assume failure.
    Properties props = new Properties();
    props.put("user", userid);
    props.put("password", pword);
    if ("sys".equalsIgnoreCase(userid)) {
      props.put("internal_logon", "sysdba");
    }

    try {
      attemptConnection(oracleDriverLoader, "oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + dbName, props);
      rc = 0;
    } catch (SQLException sqle) {
      logEvent(this, "dbg", "SQLException encountered in validateOracleType4(): " + sqle.toString());
    }
    if (rc==0) {
      return true;
    }
    return false;
  }
  
  /**
   * Attempts a connection using the given parameters,
   * loading the driver class from the given class loader.
   * @throws Exception 
   */
  private static void attemptConnection(URLClassLoader classloader, String driverClass, String URL, Properties props) throws Exception {
    Driver driver = (Driver)Class.forName(driverClass, true, classloader).newInstance();
    Connection conn = driver.connect(URL, props);
    try {
      conn.close(); // only the connection attempt matters
    } catch (SQLException sqle) {
      // Don't care if we can't close it
    }
  }

  /**
   * 
   * @param command
   * @return
   * @throws IOException
   * @throws InterruptedException
   */
  private int executeCommand(String command) throws IOException, InterruptedException {
    return executeCommand(command, null, null);

  }

  /**
   * 
   * @param command
   * @param password
   * @param user
   * @return
   * @throws IOException
   * @throws InterruptedException
   */
  private int executeCommand(String command, String password, String user) throws IOException, InterruptedException {
    String logCommand = command;

    if (password != null) {
      int pw;
      if (password.equals(user)) {
        pw = command.lastIndexOf(password);
      } else {
        pw = command.indexOf(password);
      }

      int pwlen = password.length();

      if (pw != -1) {
        logCommand = command.substring(0, pw) + "********" + command.substring(pw + pwlen);
      }
    }

    logEvent(this, "dbg", "AMValidateDatabase running command: " + logCommand);

    Process p = Runtime.getRuntime().exec(command);

    captureProcessOutput(p);

    p.waitFor();

    int rc = p.exitValue();
    p.destroy();

    return rc;
  }

  /**
   * 
   * @param command
   * @return
   * @throws IOException
   * @throws InterruptedException
   */
  private int executeCommandArray(String[] command) throws IOException, InterruptedException {
    String logCommand = "";
    for (int i=0; i<command.length; i++) {
      if (command[i].equals(dbAdminPassword) || command[i].equals(dbRuntimePassword)) {
        logCommand = logCommand + "******** ";
      } else {
        // passwords are embedded inside the shell command strings
        logCommand = logCommand + maskPassword(maskPassword(command[i], dbAdminPassword), dbRuntimePassword) + " ";
      }
    }
    logEvent(this, "dbg", "AMValidateDatabase running command: " + logCommand);

    Process p = Runtime.getRuntime().exec(command);

    captureProcessOutput(p);

    p.waitFor();

    int rc = p.exitValue();
    p.destroy();

    return rc;
  }

  /**
   * Encloses the value in single quotes for use as one word in a shell script.
   */
  private static String shellQuote(String value) {
    StringBuffer buf = new StringBuffer("'");
    String text = (value == null) ? "" : value;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\'') {
        buf.append("'\\''");
      } else {
        buf.append(c);
      }
    }
    buf.append("'");
    return buf.toString();
  }

  /**
   * Replaces each occurrence of the password in the text with asterisks.
   */
  private static String maskPassword(String text, String password) {
    if (text == null || password == null || password.length() == 0) {
      return text;
    }
    StringBuffer buf = new StringBuffer();
    int start = 0;
    int pos;
    while ((pos = text.indexOf(password, start)) != -1) {
      buf.append(text.substring(start, pos)).append("********");
      start = pos + password.length();
    }
    buf.append(text.substring(start));
    return buf.toString();
  }

  /**
   * Logs the process's stdout and stderr. Stderr is read beside stdout, so a command that fills
   * either pipe can't block.
   */
  private void captureProcessOutput(Process p) throws IOException, InterruptedException {
    final InputStream stdErr = p.getErrorStream();
    final IOException[] stdErrFailure = new IOException[1];
    Thread stdErrReader = new Thread() {
      public void run() {
        try {
          captureProcessSTDERR(stdErr);
        } catch (IOException x) {
          stdErrFailure[0] = x;
        }
      }
    };
    stdErrReader.start();
    captureProcessSTDOUT(p.getInputStream());
    stdErrReader.join();
    if (stdErrFailure[0] != null) {
      throw stdErrFailure[0];
    }
  }

  /**
   * 
   * @param is
   * @throws IOException
   */
  private void captureProcessSTDOUT(InputStream is) throws IOException {
    BufferedReader in = null;
    
    try {
      in = new BufferedReader(new InputStreamReader(is));
      String currentLine = null;
      StringBuffer output = new StringBuffer("");
      while ((currentLine=in.readLine()) != null) {
        output.append(currentLine + "\n");
      }
      logEvent(this, "dbg", output.toString());
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * 
   * @param is
   * @throws IOException
   */
  private void captureProcessSTDERR(InputStream is) throws IOException {
    BufferedReader in = null;
    
    try {
      in = new BufferedReader(new InputStreamReader(is));
      String currentLine = null;
      StringBuffer output = new StringBuffer("");
      while ((currentLine=in.readLine()) != null) {
        output.append(currentLine + "\n");
      }
      logEvent(this, "dbg", output.toString());
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * Reads the environment variables of the current platform.
   */
  private static Properties getEnvVars() throws IOException {
    Process p = null;
    Properties envVars = new Properties();
    Runtime runtime = Runtime.getRuntime();
    String OS = System.getProperty("os.name").toLowerCase();
   
    //Setup the battery  of commands to discover the env depending on the OS
    if (OS.indexOf("windows 9") > -1){
      p = runtime.exec("command.com /c set");     // command depending on the platform
    } else if (OS.indexOf("windows") > -1) {
      p = runtime.exec("cmd.exe /c set");         // command depending on the platform
    } else {
      p = runtime.exec("env");                    // command depending on the platform
    }

    BufferedReader reader = null;

    try {
        reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String currentLine;
        while ((currentLine = reader.readLine()) != null) {
            int index = currentLine.indexOf('=');
  
            if (index != -1) {
                String key = currentLine.substring(0, index);
                String value = currentLine.substring(index + 1);
                envVars.setProperty(key, value);
            }
        }
    } finally {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignore) {
            }
        }
    }

    return envVars;
  }

  // Accessor methods

  public String getValidInput() {
    return validInput;
  }

  public void setValidInput(String s) {
    validInput = s;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String s) {
    errorMessage = s;
  }

  public String getAliasPanel() {
    return aliasPanel;
  }

  public void setAliasPanel(String s) {
    aliasPanel = s;
  }

  public String getDbInfoTitle() {
    return dbInfoTitle;
  }

  public void setDbInfoTitle(String s) {
    dbInfoTitle = s;
  }

  public String getDbInstanceName() {
    return dbInstanceName;
  }

  public void setDbInstanceName(String s) {
    dbInstanceName = s;
  }
  
  private static URLClassLoader oracleDriverLoader = null;
}
