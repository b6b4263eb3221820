/*
 * Provides static wrappers around the yamlbeans YamlWriter and YamlReader that write or read one
 * object per file. Each method opens the file and, where given a map, registers class tags on the
 * writer's or reader's config. It then does one write or read and closes in a finally block, so
 * the file is closed even when the library throws.
 */
package at.quarimex.swkom.exercisechecker.tools;

import com.esotericsoftware.yamlbeans.YamlReader;
import com.esotericsoftware.yamlbeans.YamlWriter;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YAMLHelper {
    private static final Logger log = LoggerFactory.getLogger(YAMLHelper.class);

    public static <T> void writeFile(String fileName, T value) throws IOException {
        YamlWriter writer = new YamlWriter(new FileWriter(fileName));
        log.info("Generating file " + fileName);
        try {
            writer.write(value);
        } finally {
            // Closing also closes the FileWriter, whose buffered text may only reach the file at
            // that point.
            writer.close();
        }
    }

    /**
     * Each map entry registers its key as the tag for its class, so matching objects are written
     * with that short tag instead of their class name. The tags are set before write, and a null
     * map behaves like the two-argument form.
     */
    public static <T> void writeFile(String fileName, T value, Map<String, Class<?>> classTags) throws IOException {
        YamlWriter writer = new YamlWriter(new FileWriter(fileName));
        log.info("Generating file " + fileName);
        if (classTags != null) {
            for (String k : classTags.keySet()) {
                writer.getConfig().setClassTag(k, classTags.get(k));
            }
        }
        try {
            writer.write(value);
        } finally {
            writer.close();
        }
    }

    public static <T> T readFile(String fileName, Class<T> valueType) throws IOException {
        YamlReader reader = new YamlReader(new FileReader(fileName));
        try {
            return reader.read(valueType);
        } finally {
            reader.close();
        }
    }

    /**
     * For collections: elementType is used for elements that carry no class tag.
     */
    public static <T> T readFile(String fileName, Class<T> valueType, Class<?> elementType) throws IOException {
        YamlReader reader = new YamlReader(new FileReader(fileName));
        try {
            return reader.read(valueType, elementType);
        } finally {
            reader.close();
        }
    }
    /**
     * Given the same tag map used when writing, the tags in the file map back to the same classes;
     * a null map registers no tags.
     */
    public static <T> T readFile(String fileName, Class<T> valueType, Map<String, Class<?>> classTags) throws IOException {
        YamlReader reader = new YamlReader(new FileReader(fileName));
        if (classTags != null) {
            for (String k : classTags.keySet()) {
                reader.getConfig().setClassTag(k, classTags.get(k));
            }
        }
        try {
            return reader.read(valueType);
        } finally {
            reader.close();
        }
    }
}
