package at.quarimex.swkom.exercisechecker.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File system helpers for extracting and tidying up submissions.
 */
public class FileHelper {
    private static final Logger log = LoggerFactory.getLogger(FileHelper.class);

    /**
     * Deletes dir and everything below it; a missing dir is left as it is.
     */
    public static void deleteAllFilesRecursive(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> stream = Files.walk(dir)) {
            // deepest paths first, so every directory is empty when it is deleted
            for (Path p : stream.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }

    /**
     * Extracts every entry below targetDir, creating folders as needed and overwriting files that
     * already exist.
     */
    public static void unzipFile(Path zipFile, Path targetDir) throws IOException {
        log.info("Extracting " + zipFile + " into " + targetDir);
        try (InputStream in = Files.newInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                Path target = targetDir.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // archives do not always hold entries for their folders
                    Files.createDirectories(target.getParent());
                    // ZipInputStream ends reading at the end of the current entry, so only this
                    // entry's bytes are copied.
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * While dir holds exactly one entry and that is a directory, its contents move up into dir. A
     * src folder stays, as it marks the project folder that a pom.xml may be added to later. With
     * eachSubdirectory this is done for every subdirectory of dir instead.
     */
    public static void reduceDirTreeDepths(Path dir, boolean eachSubdirectory) throws IOException {
        if (eachSubdirectory) {
            // Only direct subdirectories are reduced, each on its own; plain files at this level
            // are left alone.
            for (Path sub : list(dir)) {
                if (Files.isDirectory(sub)) reduceDirTreeDepths(sub, false);
            }
            return;
        }
        List<Path> entries = list(dir);
        // Example: dir/a/b/pom.xml becomes dir/pom.xml after two rounds, while dir/a/src stops
        // after one round as dir/src.
        while (entries.size() == 1 && Files.isDirectory(entries.get(0))
                && !entries.get(0).getFileName().toString().equals("src")) {
            // renamed first, as it may hold an entry of its own name
            Path single = Files.move(entries.get(0), dir.resolve(entries.get(0).getFileName() + ".reduce"));
            for (Path p : list(single)) {
                Files.move(p, dir.resolve(p.getFileName()));
            }
            // single is empty by now; Files.delete would throw on a folder with content.
            Files.delete(single);
            // Listed again, as the moved-up content may itself be one directory.
            entries = list(dir);
        }
    }

    /**
     * Deletes every file or directory called name in startDir, and below it when recursive.
     */
    public static void deleteFile(Path startDir, String name, boolean recursive) throws IOException {
        // Only file names are compared; a matching directory is removed whole and not searched
        // further.
        for (Path p : list(startDir)) {
            if (p.getFileName().toString().equals(name)) {
                deleteAllFilesRecursive(p);
            } else if (recursive && Files.isDirectory(p)) {
                deleteFile(p, name, true);
            }
        }
    }

    /**
     * toList reads every entry before the stream, and with it the directory handle, is closed.
     */
    private static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> stream = Files.list(dir)) {
            return stream.toList();
        }
    }
}
