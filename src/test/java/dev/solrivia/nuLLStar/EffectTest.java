/*
 * Checks what effects draw by reading the world lines the server prints. Effects added to
 * effects.yml before start join the bundled ones, p1 stands at 0.50, 64.00, 0.50, and each test
 * plays one effect through an admin set and then waits a number of ticks. The tests count
 * particles and spawned entities, compare exact coordinates with the shape formulas, check the
 * fallbacks for bad settings warned about at enable, and check that an effect stops when its
 * player leaves.
 */
package dev.solrivia.nuLLStar;

import static dev.solrivia.nuLLStar.Console.assertNotPrinted;
import static dev.solrivia.nuLLStar.Console.assertPrinted;
import static dev.solrivia.nuLLStar.Console.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EffectTest {

    @TempDir
    Path dir;

    private Console console;
    private List<String> enabled;

    @BeforeEach
    void start() {
        // five tests duration, helix3 and heart1 test shapes, nocolor tests the default dust
        // colour, and the three bad_ entries must each log a warning while loading.
        console = new Console(dir).addEffects("""
                  five:
                    particle: FLAME
                    shape: CIRCLE
                    duration: 5
                  helix3:
                    particle: FLAME
                    duration: 3
                  heart1:
                    particle: HEART
                    shape: HEART_SHAPE
                    duration: 1
                  nocolor:
                    particle: DUST
                    color: nothex
                    duration: 1
                  bad_type:
                    type: SPARKLES
                  bad_particle:
                    particle: GLITTER
                  bad_block:
                    type: FALLING_BLOCK
                    block: DIAMOND
                    count: 1
                """);
        // The enable output is kept so tests can look for load-time warnings.
        enabled = console.start();
        console.run("join p1 op", "wait 2");
    }

    @AfterEach
    void stop() {
        console.close();
    }

    private List<String> play(String effect, int ticks) {
        // The admin set starts the effect at once; the wait then lets that many ticks of frames
        // print.
        return console.run("console nstar admin on p1 " + effect, "wait " + ticks);
    }

    @Test
    void aComboPlaysEachLayerAndItsSound() {
        List<String> out = play("starfall", 25);
        assertPrinted(out, "[world] playSound minecraft:ui.toast.challenge_complete 0.50 64.00 0.50 volume=1.0 pitch=1.0");
        assertPrinted(out, "[world] firework 0.50 64.00 0.50 power=1 effects=[FireworkEffect[type=BALL_LARGE, "
                + "colors=[#FFD700], fades=[], flicker=false, trail=false]]");
        assertPrinted(out, "[world] strikeLightningEffect 0.50 64.00 0.50");
        // 20 frames of two galaxy arms with 6 points each.
        assertEquals(240, count(out, "[world] spawnParticle END_ROD"));
    }

    @Test
    void aParticleEffectDrawsOneFrameATickForItsDuration() {
        // Waiting 12 ticks still gives only 5 frames, so the effect ends after its duration of 5.
        assertEquals(5, count(play("five", 12), "[world] spawnParticle FLAME"));
    }

    @Test
    void shapesFollowTheirFormulas() {
        // HELIX: radius 1 at angle tick * 0.3, rising height * tick / duration.
        List<String> out = play("helix3", 6);
        assertEquals("[world] spawnParticle FLAME 1.50 64.00 0.50 count=1 offset=0.00,0.00,0.00 extra=0.0", out.get(2));
        assertEquals("[world] spawnParticle FLAME 1.46 64.80 0.80 count=1 offset=0.00,0.00,0.00 extra=0.0", out.get(3));
        // HEART_SHAPE: t = 0 is the top notch, 5 * 0.084 above 0.55 * height.
        assertEquals("[world] spawnParticle HEART 0.50 65.74 0.50 count=1 offset=0.00,0.00,0.00 extra=0.0",
                play("heart1", 4).get(2));
    }

    @Test
    void dustWithoutAColourIsRed() {
        // "nothex" is not a colour, so the dust falls back to red at size 1.4.
        assertPrinted(play("nocolor", 4),
                "[world] spawnParticle DUST 1.50 64.00 0.50 count=1 offset=0.00,0.00,0.00 extra=0.0 dust #FF0000 1.4");
    }

    @Test
    void legacyParticleNamesResolve() {
        // The legacy names used by bundled effects raise no quoted warning at enable, and each
        // plays under its current particle name.
        for (String legacy : List.of("REDSTONE", "ENCHANTMENT_TABLE", "VILLAGER_HAPPY", "SPELL_WITCH")) {
            assertNotPrinted(enabled, "'" + legacy + "'");
        }
        assertSpawns(play("aura", 2), "DUST");
        assertSpawns(play("pillar", 2), "ENCHANT");
        assertSpawns(play("circle", 2), "HAPPY_VILLAGER");
        assertSpawns(play("vortex", 2), "WITCH");
    }

    private static void assertSpawns(List<String> out, String particle) {
        assertTrue(count(out, "[world] spawnParticle " + particle + " ") > 0, String.join("\n", out));
    }

    @Test
    void unknownSettingsWarnAndFallBack() {
        // All three bad settings warn once at load.
        assertPrinted(enabled, "[WARNING] [NuLLStar] Unknown effect type 'SPARKLES' for effect 'bad_type'.");
        assertPrinted(enabled, "[WARNING] [NuLLStar] Unknown particle 'GLITTER' for effect 'bad_particle'.");
        assertPrinted(enabled, "[WARNING] [NuLLStar] Invalid 'block' for effect 'bad_block', using COAL_BLOCK.");
        // An unknown type or particle plays nothing, while the bad block falls back to COAL_BLOCK
        // with its count of 1.
        assertNotPrinted(play("bad_type", 3), "[world]");
        assertNotPrinted(play("bad_particle", 3), "[world]");
        List<String> out = play("bad_block", 3);
        assertEquals(1, count(out, "[world] spawnFallingBlock"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[world] spawnFallingBlock") && l.endsWith(" COAL_BLOCK")));
    }

    @Test
    void fallingBlocksAndTntAreSpawnedWithTheirSettings() {
        // Three blocks fall, each with one LAVA burst, and flame and large smoke trail behind
        // them.
        List<String> out = play("meteors", 40);
        assertEquals(3, count(out, "[world] spawnFallingBlock"));
        assertEquals(3, count(out, "[world] spawnParticle LAVA"));
        assertTrue(count(out, "[world] spawnParticle FLAME") > 0);
        assertTrue(count(out, "[world] spawnParticle LARGE_SMOKE") > 0);
        out = play("tnt_party", 1);
        // All four TNT spawn 0.6 above the player's feet with fuse 30 and yield 0.0.
        assertEquals(4, out.stream().filter(l -> l.startsWith("[world] spawn TNTPrimed 0.50 64.60 0.50 fuse=30 yield=0.0")).count());
    }

    @Test
    void anEffectStopsWhenItsPlayerLeaves() {
        // p1 leaves 3 ticks into helix, and the next 5 ticks must draw nothing.
        console.run("console nstar admin on p1 helix", "wait 3", "quit p1");
        assertNotPrinted(console.run("wait 5"), "[world]");
    }
}
