/*
 * Exercises the /nstar command end to end through Console. Each test starts with p1 joined as an
 * operator and p2 as a plain player, runs console, player and tab-completion lines, and checks the
 * exact lines printed. The tests cover the open subcommands, the cooldown after clearing an
 * effect, reloading effects and language, admin on/off for another player, error replies, and
 * completion filtered by permission.
 */
package dev.solrivia.nuLLStar;

import static dev.solrivia.nuLLStar.Console.assertNotPrinted;
import static dev.solrivia.nuLLStar.Console.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {

    @TempDir
    Path dir;

    private Console console;

    @BeforeEach
    void start() {
        console = new Console(dir);
        console.start();
        // The wait gives the two joins time to finish before each test's own lines run.
        console.run("join p1 op", "join p2", "wait 2");
    }

    @AfterEach
    void stop() {
        console.close();
    }

    @Test
    void helpVersionDiscordAndUnknownWorkForAnyone() {
        List<String> out = console.run("cmd p1 nstar help", "console nstar version", "cmd p2 nstar discord",
                "cmd p2 nstar bogus");
        assertPrinted(out, "[p1] NuLLStar commands:");
        assertPrinted(out, "[p1] /nstar off - disable your effect");
        assertPrinted(out, "[console] [NuLLStar] Running NuLLStar 1.0.0");
        assertPrinted(out, "[p2] [NuLLStar] Join our Discord: https://chat.example/invite");
        assertPrinted(out, "[p2] [NuLLStar] Unknown subcommand. Try /nstar help.");
    }

    @Test
    void offStartsTheCooldownOnlyAfterASuccessfulClear() {
        // Clearing with nothing selected fails with a message instead of succeeding.
        assertPrinted(console.run("cmd p2 nstar off"), "[p2] [NuLLStar] You have no effect selected.");
        // Neither the failed off nor the admin's set started a cooldown.
        assertPrinted(console.run("console nstar admin on p2 helix", "cmd p2 nstar off"),
                "[p2] [NuLLStar] Your join effect is disabled.");
        // After the successful off above, the admin set is allowed but every player attempt is
        // refused: off, the joineffect alias and nstar:nstar clear. So the alias and the clear
        // subcommand share one cooldown, and a count of 3 means all three were refused.
        List<String> out = console.run("console nstar admin on p2 helix", "cmd p2 nstar off", "cmd p2 joineffect off",
                "cmd p2 nstar:nstar clear");
        assertTrue(Console.count(out, "[p2] [NuLLStar] You can change your effect again in 2m.") == 3,
                String.join("\n", out));
    }

    @Test
    void reloadTakesInNewEffectsAndTheLanguage() {
        // p2 lacks the reload permission, so only p1 reloads below.
        assertPrinted(console.run("cmd p2 nstar reload"), "[p2] [NuLLStar] You do not have permission to do that.");
        // The data-folder files are changed while the server runs: a new LIGHTNING effect is added
        // and the language switches to PL, so the reload must read both.
        console.addEffects("  zap:\n    name: Zap\n    type: LIGHTNING\n").edit("config.yml", "language: EN", "language: PL");
        List<String> out = console.run("cmd p1 nstar reload", "console nstar admin on p2 zap");
        // The loaded count includes zap. The next two replies come from the PL file, one of them
        // noting that command aliases change only after a restart.
        assertPrinted(out, "[INFO] [NuLLStar] Loaded 22 join effect(s).");
        assertPrinted(out, "[p1] [NuLLStar] Przeładowano konfigurację, język i efekty.");
        assertPrinted(out, "[p1] [NuLLStar] Aliasy komendy zmieniają się dopiero po restarcie.");
        // Setting the freshly loaded zap on p2 plays its lightning at p2's position, so the
        // reloaded effect is usable straight away.
        assertPrinted(out, "[world] strikeLightningEffect 0.50 64.00 0.50");
    }

    @Test
    void adminSetsAndClearsAnotherPlayersEffect() {
        // The papi line reads the %nstar_effect% placeholder, which reports the effect id rather
        // than its display name.
        List<String> out = console.run("console nstar admin on p2 lightning", "papi p2 %nstar_effect%");
        assertPrinted(out, "[console] [NuLLStar] Set p2's effect to Lightning.");
        assertPrinted(out, "[p2] [NuLLStar] An admin gave you the Lightning join effect.");
        assertPrinted(out, "[world] strikeLightningEffect 0.50 64.00 0.50");
        assertPrinted(out, "[papi] lightning");
        // Clearing twice: the first clear tells both sides, and the second reports that nothing is
        // selected.
        out = console.run("console nstar admin off p2", "console nstar admin off p2");
        assertPrinted(out, "[console] [NuLLStar] Cleared p2's effect.");
        assertPrinted(out, "[p2] [NuLLStar] An admin disabled your join effect.");
        assertPrinted(out, "[console] [NuLLStar] p2 has no effect selected.");
    }

    @Test
    void adminMistakesAndPermissionAreReported() {
        // Four mistakes in one run: an offline player, an unknown effect, a bare admin that prints
        // usage, and a player without permission.
        List<String> out = console.run("console nstar admin on ghost x", "console nstar admin on p2 nosuch",
                "console nstar admin", "cmd p2 nstar admin on p2 helix");
        assertPrinted(out, "[console] [NuLLStar] No online player named ghost.");
        assertPrinted(out, "[console] [NuLLStar] Unknown effect nosuch.");
        assertPrinted(out, "[console] /nstar admin off <player>");
        assertPrinted(out, "[p2] [NuLLStar] You do not have permission to do that.");
        // None of the failed commands plays anything in the world.
        assertNotPrinted(out, "[world]");
    }

    @Test
    void tabCompletionFollowsPermissions() {
        // The operator also sees reload and admin, and admin's arguments complete online names and
        // then effect ids by prefix.
        assertPrinted(console.run("tab p1 nstar "), "[tab] discord, version, help, menu, off, reload, admin");
        assertPrinted(console.run("tab p1 nstar admin on "), "[tab] p1, p2");
        assertPrinted(console.run("tab p1 nstar admin on p2 st"), "[tab] starfall");
        assertPrinted(console.run("tab p2 nstar "), "[tab] discord, version, help, menu, off");
        // Without admin rights, admin's arguments complete to an empty list.
        assertPrinted(console.run("tab p2 nstar admin on "), "[tab] ");
        // Dropping nstar.use also removes menu and off, leaving discord, version and help.
        assertPrinted(console.run("perm p2 nstar.use false", "tab p2 nstar "), "[tab] discord, version, help");
    }
}
