/*
 * Checks that SfConfig.println prints a message only when the debug mode admits its type,
 * capturing System.out around each batch of calls. tearDown sets the shared singleton back to
 * LOG_NONE after every test. This keeps the empty first check of modesFilterMessagesByType valid.
 */
package com.albedor.test;

import com.albedor.data.SfConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** The debug log modes. */
public class ConfigTest {

    private final SfConfig config = SfConfig.getInstance();

    @After
    public void tearDown() {
        config.debugMode(SfConfig.LOG_NONE);
    }

    /** What the run printed, with the time stamps in front of the lines left out. */
    private static String capture(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            run.run();
        } finally {
            // Restored in finally, so a failing run still gives System.out back.
            System.setOut(out);
        }
        // Drops the first non-space token and its space at each line start, so "T sql" becomes
        // "sql". Line breaks become |, so two lines read "a|b|".
        return bytes.toString().replaceAll("(?m)^\\S+ ", "").replace(System.lineSeparator(), "|");
    }

    private String printed() {
        return capture(() -> {
            config.println(SfConfig.LOG_ALL, "all");
            config.println(SfConfig.LOG_REGISTRY, "registry");
            config.println(SfConfig.LOG_SQL, "sql");
        });
    }

    @Test
    public void modesFilterMessagesByType() {
        assertEquals("", printed());
        config.debugMode(SfConfig.LOG_ALL);
        // LOG_ALL admits all three types. Each other mode admits only its own type, and not the
        // LOG_ALL message.
        assertEquals("all|registry|sql|", printed());
        config.debugMode(SfConfig.LOG_REGISTRY);
        assertEquals("registry|", printed());
        config.debugMode(SfConfig.LOG_SQL);
        assertEquals("sql|", printed());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedSwitchAndPrint() {
        assertEquals("shown|", capture(() -> {
            config.setDebug(true);
            config.println("shown");
            config.setDebug(false);
            config.println("hidden");
        }));
    }
}
