/*
 * Starts the plugin once and checks three things: its enable log, the five files it leaves in the
 * data folder, and that the version subcommand answers under each command name, including the
 * namespaced nstar:nstar.
 */
package dev.solrivia.nuLLStar;

import static dev.solrivia.nuLLStar.Console.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void enablesWithItsFilesEffectsAndCommand(@TempDir Path dir) {
        try (Console console = new Console(dir)) {
            List<String> enable = console.start();
            assertPrinted(enable, "[INFO] [NuLLStar] Loaded 21 join effect(s).");
            assertPrinted(enable, "[INFO] [NuLLStar] Storage ready (SQLite).");
            for (String file : List.of("config.yml", "messages_en.yml", "messages_pl.yml", "effects.yml", "data.db")) {
                assertTrue(Files.exists(console.file(file)), file);
            }
            List<String> out = console.run("join p1 op", "cmd p1 nstar version", "cmd p1 nullstar version",
                    "cmd p1 joineffect version", "cmd p1 nstar:nstar version", "wait 2");
            assertPrinted(out, "[broadcast] p1 joined the server.");
            // Four version commands must give exactly four replies, one for each name, so every
            // alias reaches the same command.
            assertTrue(Console.count(out, "[p1] [NuLLStar] Running NuLLStar 1.0.0") == 4, String.join("\n", out));
        }
    }
}
