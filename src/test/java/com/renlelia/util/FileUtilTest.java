/*
 * Tests FileUtil. getSuffix takes the last dot and what follows from the file name alone.
 * computeMD5 returns a lower-case hex digest of a file. identical compares two files byte by byte
 * across more than one buffer.
 */
package com.renlelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Path file(String name, byte[] content) throws Exception {
    return Files.write(folder.getRoot().toPath().resolve(name), content);
  }

  @Test
  public void suffixIncludesTheDot() {
    // The dot in the directory dir.d is ignored, and only .gz is taken from a.tar.gz. A name that
    // starts or ends with its only dot has no suffix.
    assertEquals(".gz", FileUtil.getSuffix(Paths.get("dir.d", "a.tar.gz")));
    assertEquals("", FileUtil.getSuffix(Paths.get(".bashrc")));
    assertEquals("", FileUtil.getSuffix(Paths.get("name.")));
    assertEquals("", FileUtil.getSuffix(Paths.get("name")));
  }

  @Test
  public void computesMD5() throws Exception {
    // abc is the standard MD5 test input, and its digest is written as 32 lower-case hex digits.
    assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.computeMD5(file("abc", "abc".getBytes(StandardCharsets.US_ASCII))));
  }

  @Test
  public void comparesContents() throws Exception {
    // BUFFER_SIZE + 10 bytes span two buffer reads. The difference placed at BUFFER_SIZE + 5 sits
    // in the second read, so the comparison must go past the first buffer.
    byte[] content = new byte[FileUtil.BUFFER_SIZE + 10];
    Arrays.fill(content, (byte) 'a');
    Path a = file("a", content);
    Path b = file("b", content.clone());
    content[FileUtil.BUFFER_SIZE + 5] = 'b';
    Path c = file("c", content);

    assertTrue(FileUtil.identical(a, b));
    assertFalse(FileUtil.identical(a, c));
    // A ten-byte file differs in length from a, so it is not identical.
    assertFalse(FileUtil.identical(a, file("d", new byte[10])));
  }
}
