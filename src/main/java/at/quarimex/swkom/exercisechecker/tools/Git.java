package at.quarimex.swkom.exercisechecker.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Thin wrapper over the git command line; every call runs in directory and appends to
 * outputBuffer.
 */
public class Git {
    private Path directory;
    // Output-Buffer for the commands. Use getOutputBuffer() to access the buffer.
    private final StringBuilder outputBuffer = new StringBuilder();

    /**
     * Init or configure git to enable git commands on the working directory
     * @throws IOException
     * @throws InterruptedException
     */
    public void init() throws IOException, InterruptedException {
        // Exit codes of these commands are discarded.
        new CommandRunner(outputBuffer).run(directory,
                "git", "init");
    }

    /**
     * Stage all files into git repo for a potential commit later
     * @throws IOException
     * @throws InterruptedException
     */
    public void stage() throws IOException, InterruptedException {
        new CommandRunner(outputBuffer).run(directory,
                "git", "add", "-A");
    }

    /**
     * Commit current git staging area into the repository
     * @param message
     * @throws IOException
     * @throws InterruptedException
     */
    public void commit(String message) throws IOException, InterruptedException {
        new CommandRunner(outputBuffer).run(directory,
                "git", "commit", "-m", message);
    }

    /**
     * Push current git repo to the remote
     * @throws IOException
     * @throws InterruptedException
     */
    public void push() throws IOException, InterruptedException {
        new CommandRunner(outputBuffer).run(directory,
                "git", "push");
    }

    public void push(String remoteRepository, String userName, String accessToken) throws IOException, InterruptedException {
        remoteRepository = remoteRepository.replace("https://", "");
        withCredentials(userName, accessToken).run(directory,
                "git", "push", "https://" + remoteRepository,
                "--all");
    }

    /**
     * Runs in the parent directory and clones into directory's own name, so directory must not
     * exist yet.
     */
    public int clone(String originUrl) throws IOException, InterruptedException {
        return new CommandRunner(outputBuffer).run(directory.getParent(),
                "git", "clone", originUrl, directory.getFileName().toString());
    }

    public int clone(String originUrl, String userName, String accessToken) throws IOException, InterruptedException {
        originUrl = "https://" + originUrl.replace("https://", "");
        return withCredentials(userName, accessToken).run(directory.getParent(),
                "git", "clone", originUrl, directory.getFileName().toString());
    }

    /**
     * Hands the credentials to git as an HTTP header through its environment config, so they show
     * neither in the argument list nor in the repository's remote URL. Without a token nothing is
     * sent, as public repositories need none.
     */
    private CommandRunner withCredentials(String userName, String accessToken) {
        var runner = new CommandRunner(outputBuffer);
        if (accessToken == null || accessToken.isBlank()) {
            return runner;
        }
        // Appended after any config entries the environment already holds.
        int index = Integer.parseInt(System.getenv().getOrDefault("GIT_CONFIG_COUNT", "0"));
        String basic = Base64.getEncoder().encodeToString((userName + ":" + accessToken).getBytes(StandardCharsets.UTF_8));
        return runner.environment(Map.of("GIT_CONFIG_COUNT", String.valueOf(index + 1),
                "GIT_CONFIG_KEY_" + index, "http.extraHeader",
                "GIT_CONFIG_VALUE_" + index, "Authorization: Basic " + basic));
    }

    public List<String> branch() throws IOException, InterruptedException {
        StringBuilder output = new StringBuilder();
        // Uses a private buffer so the branch listing is not mixed into outputBuffer.
        new CommandRunner(output).run(directory,
                "git", "branch", "-r");
        var branches = output.toString().split("\n");
        var result = new ArrayList<String>();
        for (var branch : branches) {
            // Skips symbolic refs such as "origin/HEAD -> origin/main".
            if (branch.contains("->")) {
                continue;
            }
            // Removes the two-space indent plus remote prefix that git prints; other remotes keep
            // their names.
            branch = branch.replace("  origin/", "");
            branch = branch.trim();
            result.add(branch);
        }
        return result;
    }

    public Path getDirectory() {
        return directory;
    }

    public StringBuilder getOutputBuffer() {
        return outputBuffer;
    }

    public void setDirectory(Path directory) {
        this.directory = directory;
    }

    public Git() {}

    public Git(Path directory) {
        this.directory = directory;
    }


}
