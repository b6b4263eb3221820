/*
 * Converts objects to and from JSON files with Jackson: writeFile pretty-prints a value into a
 * file, creating missing parent directories, and the readers map a file back to one object or to a
 * list of the given element type. Each call builds its own ObjectMapper, so calls share no
 * configuration.
 */
package at.quarimex.swkom.exercisechecker.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONHelper {
    private static final Logger log = LoggerFactory.getLogger(JSONHelper.class);
    public static <T> void writeFile(String fileName, T value) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Write the value as JSON file
        var resultFile = new File( fileName);
        // Create Directory
        File parentDir = resultFile.getParentFile();
        // A bare file name has no parent, so nothing is created and the file lands in the working
        // directory.
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        log.info("Generating file " + fileName);
        // An existing file is overwritten.
        mapper.writeValue(resultFile, value);
    }

    public static <T> T readFile(String fileName, Class<T> valueType) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // With default settings, a JSON property that matches no field of the type makes reading
        // fail.
        return mapper.readValue(new File(fileName), valueType);
    }

    public static <T> List<T> readFileAsList(String fileName, Class<T> valueType) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // T is erased at runtime, so the element type is passed in.
        return mapper.readValue(new File(fileName), mapper.getTypeFactory().constructCollectionType(List.class, valueType));
    }
}
