/*
 * Deletes a directory tree, or only its contents, by walking it with a file visitor that removes
 * files as they are visited and each directory after its contents. The silent variants use a
 * subclass that swallows every I/O error and keeps walking, so they remove whatever they can and
 * never throw.
 */
package com.renlelia.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class Directories {
  private static final SilentFileRemover silentRemover = new SilentFileRemover();
  private static final FileRemover defaultRemover = new FileRemover();

  private Directories() {
  }

  public static void delete(Path path) throws IOException {
    Files.walkFileTree(path, defaultRemover);
  }

  public static void deleteSilently(Path path) {
    try {
      Files.walkFileTree(path, silentRemover);
    } catch (IOException ioe) {}
  }

  public static void clear(Path dir) throws IOException {
    try (Stream<Path> list = Files.list(dir)) {
      // Collects the listing first so entries are deleted only after the directory stream has been
      // read; the directory itself is kept.
      for (Path path : list.collect(Collectors.toList())) {
        Files.walkFileTree(path, defaultRemover);
      }
    }
  }

  public static void clearSilently(final Path dir) {
    try (Stream<Path> list = Files.list(dir)) {
      for (Path path : list.collect(Collectors.toList())) {
        Files.walkFileTree(path, silentRemover);
      }
    } catch (IOException ioe) {}
  }

  private static class FileRemover extends SimpleFileVisitor<Path> {
    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
      Files.delete(file);
      return super.visitFile(file, attrs);
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
      // A directory is removed only when all its entries were iterated without error; otherwise
      // the base class rethrows exc.
      if (exc == null) {
        Files.delete(dir);
      }
      return super.postVisitDirectory(dir, exc);
    }
  }

  /**
   * Turns each deletion failure into CONTINUE, so a file that cannot be removed leaves only its
   * parent directories behind, not the rest of the tree.
   */
  private static class SilentFileRemover extends FileRemover {
    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
      try {
        return super.visitFile(file, attrs); 
      }
      catch (IOException e) { 
        return FileVisitResult.CONTINUE; 
      }
    }
    
    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
      try {
        return super.postVisitDirectory(dir, exc); 
      } catch (IOException e) {
        return FileVisitResult.CONTINUE;
      }
    }
    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
      return FileVisitResult.CONTINUE;
    }
  }
}
