package at.quarimex.swkom.exercisechecker.model;

import lombok.Getter;

/**
 * This class stores the settings from the config-file
 */
@Getter
public class Config {
    private String gitHubUserName;
    private String gitHubAccessToken;
    // Used as well when config.json is missing or unreadable.
    private String outputPath = "output";
    private boolean isUserDefinedOutputPath = false;


    /**
     * Setting the path here is the only way the flag becomes true.
     */
    public void setUserDefinedOutputPath(String userDefinedPath) {
        outputPath = userDefinedPath;
        isUserDefinedOutputPath = true;
    }
}
