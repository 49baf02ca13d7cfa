/*
 * Tests Directories on a small tree. delete removes the directory itself, while clear empties it
 * but keeps it. The Silently variants accept a missing directory, where clear throws
 * NoSuchFileException.
 */
package com.renlelia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoriesTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Builds dir with a.txt at the top and b.txt two folders down, so any removal must recurse
   * through nested directories.
   */
  private Path tree() throws Exception {
    Path dir = folder.newFolder("dir").toPath();
    Files.createDirectories(dir.resolve("sub/deeper"));
    Files.write(dir.resolve("a.txt"), new byte[] { 1 });
    Files.write(dir.resolve("sub/deeper/b.txt"), new byte[] { 2 });
    return dir;
  }

  @Test
  public void deleteRemovesTheTree() throws Exception {
    Path dir = tree();
    Directories.delete(dir);
    assertFalse(Files.exists(dir));

    // The first tree is gone, so the same folder name is created again for the silent variant.
    dir = tree();
    Directories.deleteSilently(dir);
    assertFalse(Files.exists(dir));
  }

  @Test
  public void clearKeepsTheDirectory() throws Exception {
    Path dir = tree();
    Directories.clear(dir);
    assertTrue(Files.isDirectory(dir));
    // The directory remains, and list() gives an empty array rather than null.
    assertArrayEquals(new String[0], dir.toFile().list());

    // A new file is written into the cleared directory so clearSilently has something to remove.
    Files.write(dir.resolve("c.txt"), new byte[] { 3 });
    Directories.clearSilently(dir);
    assertArrayEquals(new String[0], dir.toFile().list());
  }

  @Test
  public void onlyTheLoudVariantsFailOnAMissingDirectory() throws Exception {
    // This path is never created.
    Path missing = new File(folder.getRoot(), "missing").toPath();
    Directories.deleteSilently(missing);
    Directories.clearSilently(missing);
    try {
      Directories.clear(missing);
      fail("expected NoSuchFileException");
    } catch (NoSuchFileException e) {
      // expected
    }
  }
}
