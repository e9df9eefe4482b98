/*
 * Drives the menu through a Console over a fresh temporary folder: each test starts it, runs
 * script lines such as join, cmd, click, perm and wait, and checks the lines those runs printed.
 * The nstar command opens a category menu. From there, slot 11 leads to the Basic effects pages,
 * where a click selects an effect, refuses it, or, with the bypass permission, disables the
 * selection. The last test rewrites a config.yml line before start so the change cooldown is read
 * as zero.
 */
package dev.solrivia.nuLLStar;

import static dev.solrivia.nuLLStar.Console.assertNotPrinted;
import static dev.solrivia.nuLLStar.Console.assertPrinted;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {

    /**
     * JUnit gives each test its own folder, so the files one test writes do not reach the next.
     */
    @TempDir
    Path dir;

    /**
     * Returns a console that is already started and through the given opening lines; their output
     * is dropped, so each test asserts only on what it runs next.
     */
    private Console started(String... lines) {
        Console console = new Console(dir);
        console.start();
        console.run(lines);
        return console;
    }

    @Test
    void opensPicksAndDisablesAnEffect() {
        try (Console console = started("join p2", "wait 2")) {
            // Slot 11 of the first menu holds Basic effects, so clicking it opens page 1 of that
            // category.
            List<String> out = console.run("cmd p2 nstar", "click p2 11", "wait 2");
            assertPrinted(out, "[menu p2] NuLLStar join effects (27)");
            assertPrinted(out, "  11: BLAZE_POWDER Basic effects");
            assertPrinted(out, "[menu p2] Basic effects 1/2 (36)");
            assertPrinted(out, "  10: BLAZE_POWDER Flame Helix | A flame spiral rises around you. | Click to select");

            // Slot 10 of page 1 is Flame Helix: selecting it plays the effect, as the FLAME
            // particle line shows, and the item's lore turns to Selected.
            out = console.run("click p2 10", "wait 2");
            assertPrinted(out, "[p2] [NuLLStar] Selected Flame Helix.");
            assertPrinted(out, "[world] spawnParticle FLAME 1.50 64.00 0.50 count=1 offset=0.00,0.00,0.00 extra=0.0");
            assertPrinted(out, "  10: BLAZE_POWDER Flame Helix | A flame spiral rises around you. | Selected");

            // Slot 31 disables the current effect; clicked a second time, there is no selection
            // left to disable.
            out = console.run("perm p2 nstar.delaybypass true", "click p2 31", "wait 2", "click p2 31");
            assertPrinted(out, "[p2] [NuLLStar] Your join effect is disabled.");
            assertPrinted(out, "[p2] [NuLLStar] You have no effect selected.");
        }
    }

    @Test
    void pagesStayInRangeAndSlotsMapToThePageShown() {
        try (Console console = started("join p2", "wait 2", "cmd p2 nstar", "click p2 11", "wait 1")) {
            // Slot 30 goes back a page, and on page 1 it stays at 1/2 instead of leaving the
            // range.
            assertPrinted(console.run("click p2 30", "wait 2"), "[menu p2] Basic effects 1/2 (36)");
            assertPrinted(console.run("click p2 32", "wait 2"), "[menu p2] Basic effects 2/2 (36)");
            // Slot 32 goes forward, but on the last page it keeps 2/2, and a click on slot 11
            // there sends the player nothing.
            List<String> out = console.run("click p2 32", "wait 1", "click p2 11");
            assertPrinted(out, "[menu p2] Basic effects 2/2 (36)");
            assertNotPrinted(out, "[p2]");
            // Slot 10 now selects Firework rather than Flame Helix, so a slot maps to the effect
            // on the page shown.
            assertPrinted(console.run("click p2 10"), "[p2] [NuLLStar] Selected Firework.");
        }
    }

    @Test
    void lockedAndAlreadySelectedEffectsAreRefused() {
        // p1 joins as an operator and so passes the nstar.effect.galaxy check that p2 fails; both
        // open the category in slot 13.
        try (Console console = started("join p2", "join p1 op", "wait 2", "cmd p2 nstar", "click p2 13",
                "cmd p1 nstar", "click p1 13", "wait 1")) {
            assertPrinted(console.run("click p2 10"), "[p2] [NuLLStar] This effect is locked (nstar.effect.galaxy).");
            assertPrinted(console.run("click p1 10"), "[p1] [NuLLStar] Selected Galaxy.");
            assertPrinted(console.run("click p1 10"), "[p1] [NuLLStar] That effect is already selected.");
        }
    }

    @Test
    void aSecondChangeWaitsForTheCooldown() {
        // The opening lines select Flame Helix, which starts the change cooldown.
        try (Console console = started("join p2", "wait 2", "cmd p2 nstar", "click p2 11", "wait 1", "click p2 10")) {
            List<String> out = console.run("click p2 11");
            // The shipped config sets change-cooldown-seconds to 120, which the last test's edit
            // relies on, so the remaining wait is reported as 2m.
            assertPrinted(out, "[p2] [NuLLStar] You can change your effect again in 2m.");
            assertNotPrinted(out, "Selected Rainbow");
            // Granting nstar.delaybypass lets the same click through at once.
            assertPrinted(console.run("perm p2 nstar.delaybypass true", "click p2 11"),
                    "[p2] [NuLLStar] Selected Rainbow Double Helix.");
        }
    }

    @Test
    void aCooldownOfZeroSecondsIsNone() {
        // edit rewrites the config.yml line before start, so the plugin loads a cooldown of 0.
        try (Console console = new Console(dir).edit("config.yml", "change-cooldown-seconds: 120",
                "change-cooldown-seconds: 0")) {
            console.start();
            List<String> out = console.run("join p2", "wait 2", "cmd p2 nstar", "click p2 11", "wait 1",
                    "click p2 10", "click p2 11");
            // The second selection, straight after the first, goes through: a cooldown of zero
            // turns the check off.
            assertPrinted(out, "[p2] [NuLLStar] Selected Rainbow Double Helix.");
        }
    }
}
