/*
 * File helpers for the name suffix, an MD5 checksum and a byte-by-byte comparison of two files;
 * I/O failures are rethrown unchecked.
 */
package com.renlelia.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

public abstract class FileUtil {
  public static int BUFFER_SIZE = 4096;

  private FileUtil() {}

  public static String getSuffix(Path path) {
    String name = path.getFileName().toString();
    int pos = name.lastIndexOf('.');
    // Returns the suffix with its dot, or an empty string for names with no dot, only a leading
    // dot or a trailing dot: a.tar.gz gives .gz, while .profile and file. give nothing.
    return pos > 0 && pos < name.length() - 1 ? name.substring(pos) : "";
  }

  public static String computeMD5(Path path) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] buffer = new byte[BUFFER_SIZE];
      try (InputStream in = Files.newInputStream(path)) {
        int n;
        while ((n = in.read(buffer)) != -1) {
          md.update(buffer, 0, n);
        }
      }
      // Lowercase hex of the 16-byte digest, always 32 characters.
      return DatatypeConverter.printHexBinary(md.digest()).toLowerCase();
    } catch (NoSuchAlgorithmException | IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static boolean identical(Path path1, Path path2) {
    try {
      // Different sizes settle the answer without reading either file.
      if (Files.size(path1) != Files.size(path2)) {
        return false;
      }
      try (InputStream f1 = Files.newInputStream(path1); InputStream f2 = Files.newInputStream(path2)) {
        byte[] buffer1 = new byte[BUFFER_SIZE];
        byte[] buffer2 = new byte[BUFFER_SIZE];
        int n = -1;
        int m = 0;
        do {
          n = f1.read(buffer1);
          m = f2.read(buffer2);
          if (n == -1 || m == -1) {
            return n == m;
          } else if (n != BUFFER_SIZE) {
            Arrays.fill(buffer1, n, BUFFER_SIZE, (byte)0);
            Arrays.fill(buffer2, m, BUFFER_SIZE, (byte)0);
          }
        } while (Arrays.equals(buffer1, buffer2));
        return false;
      }
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }
}
