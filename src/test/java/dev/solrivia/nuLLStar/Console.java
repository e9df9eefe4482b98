/*
 * Runs a StandInServer in a test's temporary folder and drives it with console lines. start and
 * run return only what was printed during that call, by noting the size of the shared printed list
 * before and copying its tail after. edit and addEffects change data-folder files before start, so
 * a test can begin from altered config or effects. The static helpers assert on returned lines.
 */
package dev.solrivia.nuLLStar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The stand-in server in a folder of its own, driven by console lines as a user would. */
final class Console implements AutoCloseable {

    private final Path root;
    /**
     * Lines can arrive from other threads, such as the asynchronous update check, hence the
     * synchronized list.
     */
    private final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private StandInServer server;

    Console(Path root) {
        this.root = root;
    }

    /** Starts the server; returns what enabling printed. */
    List<String> start() {
        // The size is taken first so the result holds only lines printed by this start.
        int from = printed.size();
        server = new StandInServer(root.toFile(), printed::add);
        server.start();
        return since(from);
    }

    /** Runs the lines in turn; returns what they printed. */
    List<String> run(String... lines) {
        int from = printed.size();
        for (String line : lines) {
            server.run(line);
        }
        return since(from);
    }

    private List<String> since(int from) {
        // A subList view of a synchronized list must be copied while holding its lock, or an add
        // from another thread during the copy can throw ConcurrentModificationException.
        synchronized (printed) {
            return new ArrayList<>(printed.subList(from, printed.size()));
        }
    }

    @Override
    public void close() {
        // A second close, or a close without start, does nothing.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    Path file(String name) {
        return root.resolve("plugins/NuLLStar/" + name);
    }

    /** Replaces text in a data-folder file, first copied from the jar when it is not there yet. */
    Console edit(String name, String from, String to) {
        try {
            Path file = file(name);
            // A file not yet in the data folder is first copied from the classpath resource of the
            // same name, so edits apply on top of the shipped default.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
                    Files.copy(in, file);
                }
            }
            String text = Files.readString(file, StandardCharsets.UTF_8);
            // An edit whose target text is absent fails the test, instead of silently changing
            // nothing.
            assertTrue(text.contains(from), name + " has no '" + from + "'");
            Files.writeString(file, text.replace(from, to), StandardCharsets.UTF_8);
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds effects (YAML indented under effects:) to effects.yml. */
    Console addEffects(String yaml) {
        // String.replace inserts the YAML after every "effects:\n". The given lines must be
        // indented so they sit under that key.
        return edit("effects.yml", "effects:\n", "effects:\n" + yaml);
    }

    static void assertPrinted(List<String> out, String line) {
        assertTrue(out.contains(line), () -> "no '" + line + "' in:\n" + String.join("\n", out));
    }

    static void assertNotPrinted(List<String> out, String part) {
        // This matches substrings, while assertPrinted needs a whole equal line.
        assertFalse(out.stream().anyMatch(l -> l.contains(part)), () -> "'" + part + "' in:\n" + String.join("\n", out));
    }

    static long count(List<String> out, String prefix) {
        // Matches by line prefix, so lines that differ only in their tail are all counted.
        return out.stream().filter(l -> l.startsWith(prefix)).count();
    }
}
