/*
 * Generates a GUID into one 16-entry array, writes it, reads it back into a second array and
 * prints that copy as hex; the first nonzero return code stops the chain and exits with status 1.
 */
package com.syrerio.srm.guid;

/**
 * Example: generates a GUID, writes it, reads it back and prints it.
 */
public class TivGuidExample {
  public static void main(String[] args) {
    TivGuid tivGuid = new TivGuid();
    int[] generated = new int[16];
    int[] read = new int[16];
    int rc = tivGuid.generateGuid(generated);
    if (rc == 0) {
      rc = tivGuid.writeGuid(generated);
    }
    if (rc == 0) {
      rc = tivGuid.readGuid(read);
    }
    if (rc != 0) {
      System.err.println("TivGuid failed with return code " + rc);
      System.exit(1);
    }
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < read.length; i++) {
      if (i == 4 || i == 6 || i == 8 || i == 10) {
        text.append('-');
      }
      // OR-ing in 0x100 makes every byte three hex digits, and dropping the first keeps two with
      // any leading zero, e.g. 10 gives "10a", then "0a".
      text.append(Integer.toHexString(0x100 | read[i]).substring(1));
    }
    System.out.println("GUID generated, written and read back: " + text);
  }
}
