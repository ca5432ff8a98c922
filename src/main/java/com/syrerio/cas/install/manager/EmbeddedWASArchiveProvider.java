package com.syrerio.cas.install.manager;

import com.syrerio.cas.install.common.PlatformInfo;

import java.io.File;

/**
 * Finds the archive of the embedded application server for this operating system and
 * architecture, named "eWAS-&lt;os.name&gt;-&lt;os.arch&gt;.zip".
 */
public class EmbeddedWASArchiveProvider {
  /**
   * The system property naming the folder that holds the archives.
   */
  public static final String ARCHIVE_DIR_PROPERTY = "am.ewas.archive.dir";

  private static EmbeddedWASArchiveProvider instance = new EmbeddedWASArchiveProvider();

  public static EmbeddedWASArchiveProvider getInstance() {
    return instance;
  }

  /**
   * Returns the archive's path in dir, or in the folder of the system property when dir is null;
   * null when there is no such file.
   */
  public String getArchiveFilePath(String dir) {
    if (dir == null) {
      dir = System.getProperty(ARCHIVE_DIR_PROPERTY);
    }
    PlatformInfo info = new PlatformInfo();
    File archive = new File(dir, "eWAS-" + info.getOSName() + "-" + info.getArchitecture() + ".zip");
    return (dir != null && archive.isFile()) ? archive.getPath() : null;
  }
}
