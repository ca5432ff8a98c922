/*
 * Exercises the native GUID library through TivGuid, against the GUID file that the TIVGUID_FILE
 * environment variable names. Generate, write and read each return 0 on success and a nonzero
 * value on failure, working on arrays of 16 ints. A second class loader that does not delegate to
 * the one that loaded TivGuid defines the class again, and the test expects a copy of the native
 * library under libtemp/0.
 */
package com.syrerio.srm.guid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.Test;

/**
 * Runs the native library that the build makes, with the GUID file that TIVGUID_FILE names.
 */
public class TivGuidTest {
  private TivGuid tivGuid = new TivGuid();

  @Test
  public void generatedGuidsDiffer() {
    int[] first = new int[16];
    int[] second = new int[16];
    assertEquals(0, tivGuid.generateGuid(first));
    assertEquals(0, tivGuid.generateGuid(second));
    assertFalse(Arrays.equals(first, second));
    for (int i = 0; i < first.length; i++) {
      // Each element holds one unsigned byte of the 16-byte GUID.
      assertTrue(first[i] >= 0 && first[i] <= 255);
    }
  }

  @Test
  public void aWrittenGuidReadsBack() {
    // Deleting the file first means the read below must fail, since nothing has been written yet.
    new File(System.getenv("TIVGUID_FILE")).delete();
    int[] read = new int[16];
    assertTrue(tivGuid.readGuid(read) != 0);

    int[] written = new int[16];
    tivGuid.generateGuid(written);
    assertEquals(0, tivGuid.writeGuid(written));
    assertEquals(0, tivGuid.readGuid(read));
    assertArrayEquals(written, read);

    // An array one element short is refused by all three calls.
    int[] tooShort = new int[15];
    assertTrue(tivGuid.generateGuid(tooShort) != 0);
    assertTrue(tivGuid.writeGuid(tooShort) != 0);
    assertTrue(tivGuid.readGuid(tooShort) != 0);
  }

  @Test
  public void aSecondClassLoaderLoadsACopy() throws Exception {
    URL classes = TivGuid.class.getProtectionDomain().getCodeSource().getLocation();
    // A null parent keeps the application loader out, so TivGuid is defined a second time as a
    // distinct class.
    Class second = Class.forName(TivGuid.class.getName(), true, new URLClassLoader(new URL[] {classes}, null));
    assertNotSame(TivGuid.class, second);

    String library = "64".equals(System.getProperty("sun.arch.data.model")) ? "tivguid64" : "tivguid";
    // mapLibraryName adds the platform's prefix and suffix; on Linux, "tivguid64" becomes
    // "libtivguid64.so".
    File copy = new File(System.getProperty("java.library.path"), "libtemp/0/" + System.mapLibraryName(library));
    assertTrue(copy.isFile());
    Method generate = second.getMethod("generateGuid", new Class[] {int[].class});
    // Reflection is needed because the second class cannot be cast to this loader's TivGuid.
    assertEquals(Integer.valueOf(0), generate.invoke(second.newInstance(), new Object[] {new int[16]}));
    assertNull(TivGuidLoaderHelper.parseDetailMessage("no tivguid64 in java.library.path"));
  }
}
