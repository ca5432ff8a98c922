/*
 * Supports the fallback load in TivGuid by working in three steps that are meant to run in order.
 * It pulls the library path out of a link-error message, copies that file into a numbered folder
 * under a libtemp directory beside it, and makes the copy executable with chmod. The copies and
 * folders are registered for deletion when the JVM exits.
 */
package com.syrerio.srm.guid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class TivGuidLoaderHelper {
  private static final int SIZE = 1024;
  private static final String LIB_TEMP_DIR = "libtemp";
  private static final String BEGIN_PATTERN = "Native Library";
  private static final String END_PATTERN = "already loaded in another classloader";

  /**
   * Returns the trimmed text between the two patterns. For example, "Native Library
   * /x/libtivguid.so already loaded in another classloader" gives "/x/libtivguid.so"; a null
   * message, a missing pattern or the patterns in reverse order give null.
   */
  static String parseDetailMessage(String message) {
    String libAbsolutePath = null;

    if (message != null) {
      int beginIndex = message.indexOf(BEGIN_PATTERN);
      int endIndex = message.indexOf(END_PATTERN);
      if ((beginIndex != -1) &&
          (endIndex != -1) &&
          (beginIndex < endIndex)) {
        beginIndex += BEGIN_PATTERN.length();
        libAbsolutePath = message.substring(beginIndex, endIndex);
        libAbsolutePath = libAbsolutePath.trim();
      }
    }

    return libAbsolutePath;
  }

  static void copyToTempLibrary(String srcPath, String destPath) throws IOException {
    FileChannel srcChannel = new FileInputStream(srcPath).getChannel();
    FileChannel destChannel = null;
    try {
      destChannel = new FileOutputStream(destPath).getChannel();
      ByteBuffer buffer = ByteBuffer.allocate(SIZE);
      // Streams the file in 1024-byte chunks; flip exposes the bytes just read for writing, and
      // clear readies the buffer for the next read.
      while(srcChannel.read(buffer) != -1) {
        buffer.flip();
        destChannel.write(buffer);
        buffer.clear();
      }
    } finally {
      if (srcChannel != null) {
        srcChannel.close();
      }
      if (destChannel != null) {
        destChannel.close();
      }
    }
  }

  static String createTempLibraryName(String absolutePath) throws IOException {
    File realLib = new File(absolutePath);
    File mainLibTempDir = new File(realLib.getParentFile(), LIB_TEMP_DIR);

    File currentTempDir = null;
    File libTempFile = null;
    String libName = realLib.getName();

    // Find the first numbered subdirectory that does not yet hold a copy of the library
    for (int i = 0; i < Integer.MAX_VALUE; i++) {
      // Picks the first index whose folder or copy is missing, leaving existing copies untouched.
      // For example, if libtemp/0 already holds the library and libtemp/1 is absent, the copy goes
      // to libtemp/1.
      currentTempDir = new File(mainLibTempDir, new Integer(i).toString());
      libTempFile = new File(currentTempDir, libName);
      if (!currentTempDir.exists() || !libTempFile.exists()) {
        break;
      }
    }

    // Deletions on exit run in reverse order of registration: the copy goes first, then its
    // folder, then libtemp, which is removed only if it is empty by then.
    mainLibTempDir.deleteOnExit();
    if (!currentTempDir.exists()) {
      currentTempDir.mkdirs();
      currentTempDir.deleteOnExit();
    }
    copyToTempLibrary(realLib.getAbsolutePath(), libTempFile.getAbsolutePath());
    libTempFile.deleteOnExit();

    return libTempFile.getAbsolutePath();
  }

  static void makeLibraryExecutable(String libraryPath) throws IOException {
    String[] cmd = new String[] {"chmod", "+x", libraryPath};
    Process p = Runtime.getRuntime().exec(cmd);
    int c = 0;
    StringBuffer errorBuffer = new StringBuffer();
    // Drains chmod's error output before waiting on the process; a nonzero exit turns that text
    // into the IOException message.
    while ((c = p.getErrorStream().read()) != -1) {
      errorBuffer.append((char) c);
    }
    try {
      p.waitFor();
    } catch (InterruptedException e) {
      throw new IOException("Interrupted when waiting on chmod process execution");
    }

    if (p.exitValue() != 0) {
      throw new IOException(errorBuffer.toString());
    }
  }

}
