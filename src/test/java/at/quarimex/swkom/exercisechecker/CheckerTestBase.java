package at.quarimex.swkom.exercisechecker;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gives each test a temporary folder and a fresh ConfigService, so that tests don't depend on
 * their order.
 */
public abstract class CheckerTestBase {
    @TempDir
    protected Path tmp;

    /**
     * Runs before and after, so a test neither sees nor leaves config state or results in OUTPUT.
     */
    @BeforeEach
    @AfterEach
    void resetConfig() throws IOException {
        Fixtures.resetConfig();
    }
}
