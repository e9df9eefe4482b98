/*
 * Checks how selections are kept in four cases: in SQLite across two consoles on one folder, in a
 * MySQL table on a local server, in memory when storage cannot start, and through Database
 * directly against both engines. The MySQL tests share the nstartest_players table, which is
 * dropped after each test; onMariaDb rewrites config.yml lines so the plugin uses that table. The
 * last two tests cover the fallback of messages to English and the placeholder expansion.
 */
package dev.solrivia.nuLLStar;

import static dev.solrivia.nuLLStar.Console.assertNotPrinted;
import static dev.solrivia.nuLLStar.Console.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solrivia.nuLLStar.db.Database;
import dev.solrivia.nuLLStar.db.SelectedEffect;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.MemoryConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StorageTest {

    /**
     * Every helper here opens its own connection from this URL, which carries the user in its
     * query string.
     */
    private static final String MARIADB = "jdbc:mysql://127.0.0.1:3306/test?user=root&password=";
    private static final String TABLE = "nstartest_players";

    @TempDir
    Path dir;

    /**
     * Runs after every test, SQLite ones included, so each test needs the MySQL server at MARIADB
     * to be reachable.
     */
    @AfterEach
    void dropTable() throws SQLException {
        sql(MARIADB, "DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * Returns the update count, which the migration test uses to show that no rows were left.
     */
    private static int sql(String url, String statement) throws SQLException {
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            return st.executeUpdate(statement);
        }
    }

    /**
     * Reads p2's row straight from MySQL as the effect and the forced column as an integer, for
     * example "helix 1", or null when there is no row.
     */
    private static String row(String uuid) throws SQLException {
        try (Connection conn = DriverManager.getConnection(MARIADB); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT effect, forced FROM " + TABLE + " WHERE uuid = '" + uuid + "'")) {
            return rs.next() ? rs.getString(1) + " " + rs.getInt(2) : null;
        }
    }

    /**
     * Rewrites four default config.yml lines so the plugin uses MySQL, the test database and the
     * nstartest_ prefix, which yields the table named in TABLE.
     */
    private Console onMariaDb() {
        return new Console(dir).edit("config.yml", "type: SQLITE", "type: MYSQL")
                .edit("config.yml", "host: localhost", "host: 127.0.0.1")
                .edit("config.yml", "database: nullstar", "database: test")
                .edit("config.yml", "table-prefix: nstar_", "table-prefix: nstartest_");
    }

    @Test
    void aSelectionOutlivesARestartInSqlite() {
        // The first console is closed before the second opens on the same folder, so the selection
        // can only come back from data.db.
        try (Console console = new Console(dir)) {
            console.start();
            console.run("join p2", "wait 2", "cmd p2 nstar", "click p2 11", "wait 1", "click p2 10", "wait 5");
        }
        try (Console console = new Console(dir)) {
            console.start();
            // After the rejoin, the stored effect plays again, as the FLAME line shows, and the
            // placeholder reports its id, helix.
            List<String> out = console.run("join p2", "wait 25", "papi p2 %nstar_effect%");
            assertPrinted(out, "[world] spawnParticle FLAME 1.50 64.00 0.50 count=1 offset=0.00,0.00,0.00 extra=0.0");
            assertPrinted(out, "[papi] helix");
        }
    }

    @Test
    void aSelectionIsStoredInMySql() throws SQLException {
        // p2's row is keyed by this name-based UUID, so the test builds the same one to look the
        // row up.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:p2".getBytes()).toString();
        try (Console console = onMariaDb()) {
            assertPrinted(console.start(), "[INFO] [NuLLStar] Storage ready (MySQL).");
            console.run("join p2", "wait 2", "console nstar admin on p2 helix", "wait 5");
            // A selection set by an admin is stored with forced as 1.
            assertEquals("helix 1", row(uuid));
        }
        // A plain console on the same folder; the null row checked below shows it still writes to
        // MySQL, so the earlier config.yml edits stay in the folder.
        try (Console console = new Console(dir)) {
            console.start();
            assertPrinted(console.run("join p2", "wait 5", "papi p2 %nstar_effect%"), "[papi] helix");
            console.run("console nstar admin off p2", "wait 5");
            // Turning the effect off for p2 deletes the row instead of keeping it.
            assertEquals(null, row(uuid));
        }
    }

    @Test
    void withoutReachableStorageSelectionsStayInMemory() {
        // Port 1 leaves MySQL unreachable, so enabling logs a SEVERE line, but the plugin keeps
        // running.
        try (Console console = onMariaDb().edit("config.yml", "port: 3306", "port: 1")) {
            List<String> out = console.start();
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[SEVERE] [NuLLStar] Could not initialise storage: ")),
                    String.join("\n", out));
            // Without storage, the selection is still answered, from memory.
            assertPrinted(console.run("join p2", "console nstar admin on p2 helix", "papi p2 %nstar_effect%"),
                    "[papi] helix");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"SQLITE", "MYSQL"})
    void rowsAreSetReplacedClearedAndMigrated(String type) throws SQLException {
        // For SQLite, the table is created in data.db in the temporary folder before Database
        // opens that file.
        String url = type.equals("MYSQL") ? MARIADB : "jdbc:sqlite:" + dir.resolve("data.db");
        UUID uuid = UUID.randomUUID();
        // A table from before the forced column, with a selection in it.
        sql(url, "CREATE TABLE " + TABLE + " (uuid VARCHAR(36) NOT NULL PRIMARY KEY, effect VARCHAR(64) NOT NULL)");
        sql(url, "INSERT INTO " + TABLE + " VALUES ('" + uuid + "', 'helix')");
        // Database is given this section directly, without the plugin: type chooses the engine,
        // and table-prefix yields the table named in TABLE.
        MemoryConfiguration storage = new MemoryConfiguration();
        storage.set("type", type);
        storage.set("table-prefix", "nstartest_");
        storage.set("mysql.host", "127.0.0.1");
        storage.set("mysql.database", "test");
        Database database = new Database();
        try {
            database.init(dir.toFile(), storage);
            // The old row reads back with forced false, so init added the missing column without
            // losing the stored effect.
            assertEquals(Optional.of(new SelectedEffect("helix", false)), database.getEffect(uuid));
            // Each set on the same uuid replaces the row, and forced follows the latest call.
            database.setEffect(uuid, "circle", true);
            assertEquals(Optional.of(new SelectedEffect("circle", true)), database.getEffect(uuid));
            database.setEffect(uuid, "aura", false);
            assertEquals(Optional.of(new SelectedEffect("aura", false)), database.getEffect(uuid));
            database.deleteEffect(uuid);
            assertEquals(Optional.empty(), database.getEffect(uuid));
            // Zero rows deleted shows that deleteEffect left nothing in the table.
            assertEquals(0, sql(url, "DELETE FROM " + TABLE));
        } finally {
            // Runs even when an assertion fails, so the database is closed before dropTable runs.
            database.close();
        }
    }

    @Test
    void missingLanguagesAndLinesFallBackToEnglish() {
        // There is no messages_xx.yml, so enabling warns and the messages come out in English.
        try (Console console = new Console(dir).edit("config.yml", "language: EN", "language: XX")) {
            assertPrinted(console.start(),
                    "[WARNING] [NuLLStar] Language file messages_xx.yml not found, falling back to English.");
            assertPrinted(console.run("join p2", "cmd p2 nstar off"), "[p2] [NuLLStar] You have no effect selected.");
        }
        // PL is chosen, but two keys in messages_pl.yml are renamed, so those two lines fall back
        // to English while the unknown-subcommand line stays Polish.
        try (Console console = new Console(dir).edit("config.yml", "language: XX", "language: PL")
                .edit("messages_pl.yml", "prefix:", "old-prefix:")
                .edit("messages_pl.yml", "effect-no-selection:", "old-effect-no-selection:")) {
            console.start();
            List<String> out = console.run("join p2", "cmd p2 nstar off", "cmd p2 nstar bogus");
            assertPrinted(out, "[p2] [NuLLStar] You have no effect selected.");
            assertPrinted(out, "[p2] [NuLLStar] Nieznana podkomenda. Wpisz /nstar help.");
        }
    }

    @Test
    void placeholdersDescribeTheSelection() {
        try (Console console = new Console(dir)) {
            console.start();
            // One line asks for five placeholders; %nstar_x% is unknown to the expansion and stays
            // as typed.
            String line = "papi p2 %nstar_effect%/%nstar_effect_name%/%nstar_effect_permission%/%nstar_has_effect%/%nstar_x%";
            List<String> out = console.run("join p2", "wait 2", line, "console nstar admin on p2 helix", line);
            // Before any selection: None for the id and the name, nothing for the permission, and
            // No.
            assertPrinted(out, "[papi] None/None//No/%nstar_x%");
            // §6 is a legacy colour code that stays in the effect's display name.
            assertPrinted(out, "[papi] helix/§6Flame Helix/nstar.effect.helix/Yes/%nstar_x%");
            assertNotPrinted(out, "<missing");
        }
    }
}
