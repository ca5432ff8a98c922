/*
 * Loads the native GUID library once, when the class is initialised, and exposes three native
 * methods that work on an int array. If the load fails because the library is already loaded in
 * another classloader, a private copy of that file is loaded instead.
 */
package com.syrerio.srm.guid;

import java.io.IOException;
import java.io.Serializable;

public class TivGuid implements Serializable {
  private static final String TIVGUID_LIBRARY_NAME      = "tivguid";
  private static final String TIVGUID_LIBRARY_NAME_64BIT = "tivguid64";
  private static final String BITMODE_PROPERTY_NAME_IBM_JVM = "com.ibm.vm.bitmode";
  private static final String BITMODE_PROPERTY_NAME_SUN_JVM = "sun.arch.data.model";

  static {
    try {
      String propertyValue = null;
      // Determine if 32- or 64-bit JVM
      propertyValue = System.getProperty(BITMODE_PROPERTY_NAME_IBM_JVM);
      // If the property is not defined, try the other one (e.g. it is a SUN JVM)
      propertyValue = ( (propertyValue == null) ? System.getProperty(BITMODE_PROPERTY_NAME_SUN_JVM) : propertyValue);
      // Only the exact value "64" selects the 64-bit library; a null or any other value falls back
      // to the 32-bit name.
      if ("64".equals(propertyValue)) {
        System.loadLibrary(TIVGUID_LIBRARY_NAME_64BIT);
      }  else {
        System.loadLibrary(TIVGUID_LIBRARY_NAME);
      }
    } catch (UnsatisfiedLinkError e) {
      String tivGuidLibPath = TivGuidLoaderHelper.parseDetailMessage(e.getMessage());
      // The helper returns null when the message names no library that is already loaded
      // elsewhere, so every other link error propagates unchanged.
      if (tivGuidLibPath == null) {
        throw e;
      }
      try {
        // Copies the library to a fresh temp path and marks it executable before loading, so this
        // classloader gets its own file.
        String tivGuidTempLibPath = TivGuidLoaderHelper.createTempLibraryName(tivGuidLibPath);
        TivGuidLoaderHelper.makeLibraryExecutable(tivGuidTempLibPath);
        System.load(tivGuidTempLibPath);
      } catch (IOException exc) {
        // A copy or chmod failure is reported as the original link error rather than as the
        // IOException.
        throw e;
      } catch (UnsatisfiedLinkError exc) {
        throw exc;
      }
    }
  }


  public native int generateGuid(int[] guid);
  public native int writeGuid(int[] guid);
  public native int readGuid(int[] guid);

}
