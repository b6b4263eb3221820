package at.quarimex.swkom.exercisechecker.model;

import lombok.Getter;

/**
 * This class stores the settings from the config-file
 */
@Getter
public class Config {
    private String gitHubUserName;
    private String gitHubAccessToken;
    private String outputPath;
    private boolean isUserDefinedOutputPath = false;


    /**
     * Setting the path here is the only way the flag becomes true.
     */
    public void setUserDefinedOutputPath(String userDefinedPath) {
        outputPath = userDefinedPath;
        isUserDefinedOutputPath = true;
    }
}
