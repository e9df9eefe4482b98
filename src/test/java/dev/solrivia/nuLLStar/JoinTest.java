/*
 * Tests what happens when a player joins: the stored effect and its join message, permission
 * checks on rejoin, the configured play delay, the join-message settings and the update notice.
 * Each test builds its own Console, often editing config.yml or effects.yml first, and
 * try-with-resources stops the server. The update tests run a local HTTP server on a free port,
 * point the update check at it, and compare what the operator p1 and the plain player p2 are told.
 */
package dev.solrivia.nuLLStar;

import static dev.solrivia.nuLLStar.Console.assertNotPrinted;
import static dev.solrivia.nuLLStar.Console.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class JoinTest {

    @TempDir
    Path dir;

    @Test
    void playsTheStoredEffectWithItsJoinMessage() {
        try (Console console = new Console(dir)) {
            console.start();
            // The effect is stored before quitting, so the second join alone must replay it.
            console.run("join p2", "wait 2", "console nstar admin on p2 starfall", "quit p2", "wait 2");
            List<String> out = console.run("join p2", "wait 30");
            assertPrinted(out, "[broadcast] [NuLLStar] p2 descends in a starfall!");
            // The effect's own join message replaces the vanilla line.
            assertNotPrinted(out, "joined the game");
            assertPrinted(out, "[world] strikeLightningEffect 0.50 64.00 0.50");
        }
    }

    @Test
    void aLostPermissionStopsTheEffectUnlessItWasForced() {
        try (Console console = new Console(dir)) {
            console.start();
            // p2 picks through the menu: 11 is the default slot of the first category and 10 the
            // first effect slot. The category permission is then removed before quitting.
            console.run("join p2", "wait 2", "cmd p2 nstar", "click p2 11", "wait 1", "click p2 10", "wait 2",
                    "perm p2 nstar.category.basic false", "quit p2");
            // With the permission gone, the self-picked effect plays nothing on rejoin.
            assertNotPrinted(console.run("join p2", "wait 25"), "[world]");
            // The admin-set helix still plays after the same permission loss.
            console.run("console nstar admin on p2 helix", "quit p2", "wait 2");
            assertPrinted(console.run("join p2", "wait 25"),
                    "[world] spawnParticle FLAME 1.50 64.00 0.50 count=1 offset=0.00,0.00,0.00 extra=0.0");
        }
    }

    @Test
    void theEffectWaitsForTheDelay() {
        // The delay rises from 15 to 40 ticks: nothing shows in the first 25 ticks after join, and
        // the lightning appears within the next 25.
        try (Console console = new Console(dir).edit("config.yml", "play-delay-ticks: 15", "play-delay-ticks: 40")) {
            console.start();
            console.run("join p2", "wait 2", "console nstar admin on p2 lightning", "quit p2", "wait 2");
            assertNotPrinted(console.run("join p2", "wait 25"), "[world]");
            assertPrinted(console.run("wait 25"), "[world] strikeLightningEffect 0.50 64.00 0.50");
        }
    }

    @Test
    void aBlankJoinMessageFallsBackToTheDefault() {
        // A join-message of only a space counts as none, so the default line is broadcast.
        try (Console console = new Console(dir).addEffects("  blank:\n    type: LIGHTNING\n    join-message: ' '\n")) {
            console.start();
            console.run("join p2", "wait 2", "console nstar admin on p2 blank", "quit p2", "wait 2");
            assertPrinted(console.run("join p2", "wait 2"), "[broadcast] p2 joined the server.");
        }
    }

    /** A local update server whose body is the given version. */
    private static HttpServer serve(String version) throws IOException {
        // Port 0 lets the system choose a free port, read back through getAddress. Every path
        // answers 200 with the version as the body.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = version.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    private Console checkingUpdatesAt(HttpServer http) {
        // Turns the update check on and points its url at the local server's root.
        return new Console(dir).edit("config.yml", "enabled: false", "enabled: true").edit("config.yml",
                "https://updates.example/nullstar/latest.txt", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    @ParameterizedTest
    @CsvSource({"9.9.9, true", "1.0.0, false", "0.9.12, false", "unreachable, false"})
    void onlyANewerVersionIsToldToAdmins(String latest, boolean told) throws IOException {
        HttpServer http = serve(latest);
        if (latest.equals("unreachable")) {
            // Stopped before the plugin starts, so the check finds no server to connect to.
            http.stop(0);
        }
        try (Console console = checkingUpdatesAt(http)) {
            List<String> out = new ArrayList<>(console.start());
            // The wait gives the asynchronous check time to finish before the joins.
            out.addAll(console.run("wait 20", "join p1 op", "join p2", "wait 2"));
            if (told) {
                assertPrinted(out, "[p1] [NuLLStar] NuLLStar 9.9.9 is out (you run 1.0.0).");
                assertPrinted(out, "[p1] [NuLLStar] Download: https://downloads.example/nullstar");
            } else {
                assertNotPrinted(out, "is out");
            }
            // p2 is not an operator and is never told, whatever the version.
            assertNotPrinted(out, "[p2]");
            // The warning is logged exactly when the server could not be reached.
            assertEquals(latest.equals("unreachable"),
                    out.stream().anyMatch(l -> l.startsWith("[WARNING] [NuLLStar] Could not check for updates")));
        } finally {
            http.stop(0);
        }
    }

    @Test
    void adminsAreNotToldWhenNotifyAdminsIsOff() throws IOException {
        HttpServer http = serve("9.9.9");
        // A newer version is found, but with notify-admins off the operator sees only the normal
        // join line.
        try (Console console = checkingUpdatesAt(http).edit("config.yml", "notify-admins: true", "notify-admins: false")) {
            console.start();
            List<String> out = console.run("wait 20", "join p1 op", "wait 2");
            assertPrinted(out, "[broadcast] p1 joined the server.");
            assertNotPrinted(out, "is out");
        } finally {
            http.stop(0);
        }
    }

    @Test
    void joinMessageSettingsKeepTheVanillaLine() {
        // With override-vanilla off, the vanilla line and the plugin's line are both broadcast.
        try (Console console = new Console(dir).edit("config.yml", "override-vanilla: true", "override-vanilla: false")) {
            console.start();
            List<String> out = console.run("join p1", "wait 2");
            assertPrinted(out, "[broadcast] p1 joined the game");
            assertPrinted(out, "[broadcast] p1 joined the server.");
        }
        // The comment line below the key picks out the join-message enabled flag. Turning it off
        // leaves only the vanilla line.
        try (Console console = new Console(dir).edit("config.yml", "enabled: true\n  # Hide", "enabled: false\n  # Hide")) {
            console.start();
            List<String> out = console.run("join p2", "wait 2");
            assertPrinted(out, "[broadcast] p2 joined the game");
            assertNotPrinted(out, "joined the server");
        }
    }
}
