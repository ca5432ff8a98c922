/*
 * Runs as an asynchronous wizard action that installs an embedded application server and creates
 * an agent manager profile on it, recording the outcome in properties that other wizard beans read
 * through getters. The execute method resets those properties, derives the install and profile
 * paths, unpacks the archive to a temporary directory and runs its install script, checks the
 * installed type and version, then runs the profile creation script. Each step must return zero
 * before the next one runs, and the first failure picks the error code. Exceptions are caught and
 * mapped to codes rather than thrown. The build method registers the helper classes the action
 * needs at run time.
 */
package com.syrerio.cas.install.manager;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.syrerio.cas.install.common.CommandCenter;
import com.syrerio.cas.install.common.CommandCenterCommon;
import com.syrerio.cas.install.common.CommandCenterDefault;
import com.syrerio.cas.install.common.CommandCenterLog;
import com.syrerio.cas.install.common.CommandCenterUtils;
import com.syrerio.cas.install.common.CommandCenterWindows;
import com.syrerio.cas.install.common.CommandNative;
import com.syrerio.cas.install.common.CommandPredefined;
import com.syrerio.cas.install.common.CommandReturnBundle;
import com.syrerio.cas.install.common.PlatformInfo;
import com.syrerio.cas.install.common.PlatformUtilities;
import com.syrerio.cas.install.common.WebSphereInfo;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

/**
 * Implements the command center logging callback, so the command center created below sends its
 * messages back into this action's event log.
 */
public class InstallEmbeddedWAS extends AsynchronousWizardAction implements CommandCenterLog {
  private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n"
      + "(C)Copyright Example Corporation 2004.\n"
      + "All Rights Reserved.\n"
      + "US Government Users Restricted Rights - Use, duplication \n"
      + "or disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" ;

  /**
   * Command-line options and fixed values passed to the profile creation script; the profile, cell
   * and node names are also exposed through getters, so callers see the same values the script
   * received.
   */
  private static final String PROFILE_NAME_OPTION = "-profileName";
  private static final String CREATE_OPTION = "-create";
  private static final String CELL_NAME_OPTION = "-cellName" ;
  private static final String DEFAULT = "default";
  private static final String NODE_NAME_OPTION = "-nodeName";
  private static final String PROFILE_PATH_OPTION = "-profilePath" ;
  private static final String TEMPLATE_PATH_OPTION = "-templatePath";
  private static final String PROFILE_TEMPLATES = "profileTemplates";
  private static final String MANAGEPROFILES = "manageprofiles";
  private static final String BIN = "bin";
  private static final String EWAS_DIRECTORY = "AppServer";
  private static final String PROFILE_NAME = "agentmanager";
  private static final String EWAS_TYPE = "eWAS";
  private static final String EWAS_VERSION = "6.1.";
  private static final String NODE_NAME = "AgentManagerNode";
  private static final String CELL_NAME = "AgentManagerCell";
  private static final String EWAS_INSTALL_SCRIPT = "install" ;
  private static final String EWAS_INSTALLROOT_PARAM = "-installRoot";



  /**
   * Error code set when the profile creation script returns a nonzero exit code.
   */
  public static final String EWAS_PROFILE_CREATION_ERROR = "EWAS_PROFILE_CREATION_ERROR";
  /**
   * An error code used to indicate an installation failure caused by an unsupported version
   * of WebSphere.
   */
  public static final String EWAS_INVALID_VERSION_ERROR = "EWAS_INVALID_VERSION_ERROR";

  /**
   * An error code used to indicate an installation failure caused by a failured unzip
   * operation
   */
  public static final String EWAS_ZIP_ERROR = "EWAS_ZIP_ERROR";

  /**
   * An error code used to indicate an installation failure caused by a failured installation
   * operation
   */
  public static final String EWAS_INSTALLATION_ERROR = "EWAS_INSTALLATION_ERROR";



  /**
   * A String code that represents the error which occurred during the installation of the embedded
   * WebSphere Application Server.
   */
  protected String installationErrorCode = "0" ;

  /**
   * The location where the embedded WebSphere Application Server was installed
   */
  protected String  installationLocation ;

  /**
   * The location of the agent manager profile on the expanded embedded application
   * server installation.
   */
  protected String profileLocation ;

  /**
   * A String indication of whether or not the embedded application server was
   * successfully installed.
   */
  protected String installed  = Boolean.FALSE.toString().toLowerCase();

  /**
   * Created once per action instance with this action as the log sink, and shared by the unpack,
   * install and profile steps.
   */
  protected CommandCenter cmdCenter = PlatformUtilities.getCommandCenter(this);

  /**
   * Status text shown while execute runs; it passes through resolveString before use.
   */
  protected String description ;

  /**
   * Exit code of the last step run: the install script's code, then the profile script's code if
   * the version check passed.
   */
  protected int returnValue ;

  /**
   * Restores the failure defaults so a repeated run of execute does not report an earlier run's
   * results; installed stays false unless the profile step succeeds.
   */
  protected void resetProperties() {
    this.installationErrorCode = "0" ;
    this.installed = Boolean.FALSE.toString().toLowerCase();
    this.installationLocation = "";
    this.profileLocation = "";

  }



  /**
   * <code>execute</code> unzip the embedded WebSphere Application Server, and if
   * successful, run the installation command to create and configure the embedded
   * application server.
   *
   * @param wizbean <code>WizardBeanEvent</code><br>
   *  wizard bean which initiated this action
   */
  public void execute( WizardBeanEvent wizbean ) {
    logEvent( this , "dbg" , "InstallEmbeddedWAS.execute installing embedded version of the IBM WebSphere Application Server");


    resetProperties();

    this.installationLocation = resolveString("$P(absoluteInstallLocation)");
    // For example, an install location of /opt/agent gives /opt/agent/AppServer as the server root
    // and /opt/agent/AppServer/agentmanager as the profile path.
    this.installationLocation += File.separator + EWAS_DIRECTORY;
    this.profileLocation = this.installationLocation + File.separator + PROFILE_NAME;


    try {
      getState().setStatusDescription( resolveString( description ) );
      // A nonzero result here covers both an unresolved archive, which returns -1, and a failing
      // install script.
      this.returnValue = unpackArchive();

      if (this.returnValue == 0) {
        // Reads the type and version from the freshly installed tree, so it must run after the
        // install script has finished.
        WebSphereInfo wsInfo = new WebSphereInfo(this.installationLocation);
        //check that the version is supported
        if (this.checkVersionValid(wsInfo.getWAStype(), wsInfo.getProductVersion())) {
          //run the profile creation command
          this.returnValue = createProfile() ;
          if (this.returnValue != 0) {
//          we did not have a successfull execution of the create profile command
            this.setInstallationErrorCode(EWAS_PROFILE_CREATION_ERROR);
          } else {
            // Only this branch marks the install as done; every other path leaves installed as
            // false.
            this.installed = Boolean.TRUE.toString().toLowerCase();
          }
        } else {
          this.setInstallationErrorCode(EWAS_INVALID_VERSION_ERROR);

        }

      } else {
//       we did not have a successfull execution of the installation command
        this.setInstallationErrorCode(EWAS_ZIP_ERROR);
      }

      logEvent( this , "dbg" , "InstallEmbeddedWAS.execute errorCode="+installationErrorCode);

    } catch (ZipException ex) {
      // ZipException is a subclass of IOException, so its catch must come first, or the ZIP error
      // code would never be chosen.
      logEvent( this , "err" , "InstallEmbeddedWAS execute failed "+ex.getMessage());
      this.setInstallationErrorCode(EWAS_ZIP_ERROR);
    }
    catch (IOException ex) {
      logEvent( this , "err" , "InstallEmbeddedWAS execute failed "+ex.getMessage());
      this.setInstallationErrorCode(EWAS_INSTALLATION_ERROR);
    } catch (Exception ex) {
      // Any other failure, including a runtime exception from a step, ends as an installation
      // error, so execute itself does not throw.
      logEvent( this , "err" , "InstallEmbeddedWAS execute failed "+ex.getMessage());
      this.setInstallationErrorCode(EWAS_INSTALLATION_ERROR);
    }
  }





  protected boolean checkVersionValid(String wasType, String wasVersion) throws IOException {
    logEvent( this , "dbg" , "InstallEmbeddedWAS.checkVersionValid "+wasType+" v "+wasVersion );
    if (EWAS_TYPE.equals(wasType) && wasVersion.startsWith(EWAS_VERSION)){
      return true ;
    }
    return false ;
  }

  /**
   * Unpacks the archive into AppServer under the temporary directory, makes its install script
   * executable and runs it with the final install root. It returns the script's exit code, or -1
   * when no archive is found for this OS and architecture.
   */
  protected int unpackArchive() throws IOException {
    String archiveFile = getEmbeddedWasArchiveFile();
    if ( archiveFile == null ) {
      logEvent( this , "err" , "InstallEmbeddedWAS.unpackArchive can not resolve archive file for " +
        "current os "+cmdCenter.getInfo().getOSName()+" and arch "+ cmdCenter.getInfo().getArchitecture());
      return -1;
    }

    String tempDir =  resolveString("$D(temp)") + File.separator +"AppServer" ;

    logEvent( this , "dbg" , "InstallEmbeddedWAS.unpackArchive "+archiveFile+" to dir "+tempDir );


    try {
      cmdCenter.unarchiveFile(archiveFile,tempDir);

      // The platform's default script extension is added only for this call; executeScript
      // receives the bare script name.
      cmdCenter.setExecutable(tempDir+ File.separator + EWAS_INSTALL_SCRIPT + cmdCenter.getInfo().getDefaultScriptExtension() ,true);

      logEvent( this , "dbg" , "InstallEmbeddedWAS.unpackArchive run install script");

      CommandReturnBundle ret = cmdCenter.executeScript(tempDir+File.separator+EWAS_INSTALL_SCRIPT,
        new String[] { EWAS_INSTALLROOT_PARAM, this.installationLocation },null);

      // Output is logged only when it is not blank; standard error goes to the error log even when
      // the script succeeds.
      if (ret.commandStdOut != null && ret.commandStdOut.trim().length() != 0) {
        logEvent( this , "dbg" , ret.commandStdOut);
      }
      if (ret.commandStdErr != null && ret.commandStdErr.trim().length() != 0) {
        logEvent( this , "err" , ret.commandStdErr);
      }

      logEvent( this , "dbg" , "InstallEmbeddedWAS.unpackArchive run install script returned "+ret.getErrorCode());
      return ret.getErrorCode();
    } finally {
      // The temporary directory is removed recursively whether the script succeeds, fails or
      // throws.
      cmdCenter.removeFile(tempDir, true);
    }
  }

  /**
   * Runs bin/manageprofiles under the install root to create a profile named agentmanager in cell
   * AgentManagerCell and node AgentManagerNode, built from the default profile template. The
   * profile is placed at the same path execute stores in profileLocation. It returns the script's
   * exit code.
   */
  protected int createProfile() throws IOException {

    CommandReturnBundle ret = cmdCenter.executeScript(this.installationLocation + File.separator +
      BIN + File.separator + MANAGEPROFILES,
      new String[] {
        CREATE_OPTION,
        PROFILE_NAME_OPTION, PROFILE_NAME,
        CELL_NAME_OPTION, CELL_NAME,
        NODE_NAME_OPTION, NODE_NAME,
        PROFILE_PATH_OPTION, this.installationLocation + File.separator + PROFILE_NAME ,
        TEMPLATE_PATH_OPTION , this.installationLocation + File.separator +
        PROFILE_TEMPLATES + File.separator + DEFAULT
      },null);

    if (ret.commandStdOut != null && ret.commandStdOut.trim().length() != 0) {
      logEvent( this , "dbg" , ret.commandStdOut);
    }
    if (ret.commandStdErr != null && ret.commandStdErr.trim().length() != 0) {
      logEvent( this , "err" , ret.commandStdErr);
    }
    return ret.getErrorCode();
  }




  protected String getEmbeddedWasArchiveFile() {
    // A null result is reported by unpackArchive as no archive for the current OS and
    // architecture, and it returns -1.
    String archiveFile = EmbeddedWASArchiveProvider.getInstance().getArchiveFilePath(null);
    return archiveFile;
  }






  /**
   * <code>build</code> lays down the code for this action
   *
   * @param builder <code>WizardBuilderSupport</code><br>
   */
  public void build( WizardBuilderSupport builder ) {
    try {
      super.build( builder );

      // Every helper class the action uses at run time is listed here so that it is packaged with
      // the action.
      builder.putClass(EmbeddedWASArchiveProvider.class.getName());
      builder.putClass(PlatformUtilities.class.getName());
      builder.putClass(CommandCenter.class.getName());
      builder.putClass(CommandCenterCommon.class.getName());
      builder.putClass(CommandNative.class.getName());
      builder.putClass(CommandCenterDefault.class.getName());
      builder.putClass(CommandCenterUtils.class.getName());
      builder.putClass(CommandCenterWindows.class.getName());
      builder.putClass(CommandPredefined.class.getName());
      builder.putClass(PlatformInfo.class.getName());
      // Nested classes compile to separate class files, so each one is listed in addition to its
      // outer class.
      builder.putClass(CommandCenterUtils.StreamGobbler.class.getName());
      builder.putClass(WebSphereInfo.class.getName());
      builder.putClass(WebSphereInfo.Info.class.getName());
      builder.putClass(WebSphereInfo.Directory.class.getName());
      builder.putClass(PlatformUtilities.CommandCenterLogDefault.class.getName());
      builder.putClass(CommandCenterLog.class.getName());
    }
    catch ( Exception e ) {
      // Build errors are logged rather than thrown, so any classes after the failing call are left
      // unregistered.
      logEvent( this , "err" , "InstallEmbeddedWAS.build failed "+e.getMessage());
    }
  }

  /**
   * Holds 0 on success, or one of the EWAS error codes after execute fails.
   */
  public String getInstallationErrorCode() {
    return installationErrorCode;
  }

  public String getInstallationLocation() {
    return this.installationLocation;
  }

  public String getProfileLocation() {
    return profileLocation;
  }

  public String getCellName() {
    return CELL_NAME;
  }

  public String getNodeName() {
    return NODE_NAME;
  }

  /**
   * Returns the lowercase text true or false, not a boolean.
   */
  public String getInstalled() {
    return installed;
  }
  public void setInstallationErrorCode(String installationErrorCode) {
    this.installationErrorCode = installationErrorCode;
  }

  public String getEWASDirectory(){
    return EWAS_DIRECTORY;
  }
  public String getProfileName() {
    return PROFILE_NAME;
  }

  /**
   * @return Returns the description.
   */
  public String getDescription() {
    return description;
  }
  /**
   * @param description The description to set.
   */
  public void setDescription( String description ) {
    this.description = description;
  }
  public int getReturnValue() {
    return returnValue;
  }
  /**
   * Both log callbacks ignore the trace level; this one sends every message from the command
   * center to the debug log.
   */
  public void log( int traceLevel , Object obj ) {
    logEvent( this , "dbg", obj);
  }
  public void log( int traceLevel , Object obj , Throwable t ) {
    // Appends the exception message straight after the message text, with no separator.
    logEvent( this , "err", obj+t.getMessage() );
  }
}
