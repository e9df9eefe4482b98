/*
 * Turns a configuration section into an EffectAction, a callback that takes a plugin and a player.
 * build reads "type", sends the section to one builder per type, and wraps the result so an
 * optional sound plays first; COMBO calls build again for each of its layers. Each builder reads
 * and clamps its settings once, when the effect is built, and the returned lambda captures them.
 * Each play then spawns entities or starts new BukkitRunnable timers, so repeated plays run
 * independently of one another. Particle settings are decoded into a ParticleParams; render draws
 * one frame per tick by choosing geometry from the Shape, and spawn emits each point.
 */
package dev.solrivia.nuLLStar.effect;

import dev.solrivia.nuLLStar.util.Colors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Builds EffectAction implementations from config. Particle effects are
 * driven by a 1-tick repeating task that renders one frame per tick for the
 * configured duration.
 */
public final class EffectFactory {

    /**
     * Legacy particle names → the modern Particle id
     * (REDSTONE→DUST, ENCHANTMENT_TABLE→ENCHANT, VILLAGER_HAPPY→HAPPY_VILLAGER, SPELL_WITCH→WITCH),
     * so an old config that still says the legacy name can still resolve.
     */
    private static final Map<String, String> PARTICLE_ALIASES = Map.of(
            "REDSTONE", "DUST",
            "ENCHANTMENT_TABLE", "ENCHANT",
            "VILLAGER_HAPPY", "HAPPY_VILLAGER",
            "SPELL_WITCH", "WITCH");

    /**
     * Receives every warning about bad config values and about renders that failed mid-effect.
     */
    private final Logger logger;

    public EffectFactory(Logger logger) {
        this.logger = logger;
    }

    /**
     * The type match ignores case, so "combo" becomes "COMBO", and a missing "type" means
     * PARTICLE. An unrecognised type logs a warning and yields an action that does nothing.
     */
    public EffectAction build(String id, ConfigurationSection sec) {
        String type = sec.getString("type", "PARTICLE").toUpperCase(Locale.ROOT);
        // The sound is decoded before the type is chosen, so every known type, COMBO included, can
        // carry one. It is null when the "sound" section is absent or has a blank key.
        SoundSpec sound = SoundSpec.from(sec.getConfigurationSection("sound"));
        return switch (type) {
            case "PARTICLE" -> withSound(sound, particle(id, sec));
            case "FALLING_BLOCK" -> withSound(sound, fallingBlock(id, sec));
            case "FIREWORK" -> withSound(sound, firework(sec));
            case "LIGHTNING" -> withSound(sound, lightning());
            case "TNT_SCATTER" -> withSound(sound, tntScatter(sec));
            case "COMBO" -> withSound(sound, combo(id, sec));
            default -> {
                logger.warning("[NuLLStar] Unknown effect type '" + type + "' for effect '" + id + "'.");
                // This no-op is returned directly rather than through withSound, so an unknown
                // type plays no sound either.
                yield (plugin, player) -> { };
            }
        };
    }

    // -------------------------------------------------------------------- wrappers

    private EffectAction withSound(SoundSpec sound, EffectAction action) {
        // With no sound the action is returned as is, so no extra wrapper is added.
        if (sound == null) return action;
        // The sound plays before the action starts. Timer-based actions only schedule work here,
        // so the sound lines up with their first frame.
        return (plugin, player) -> {
            sound.play(player);
            action.play(plugin, player);
        };
    }

    /** Stacks multiple sub-effects ({@code layers:}), so e.g. a firework can layer on top of a particle/vortex. */
    private EffectAction combo(String id, ConfigurationSection sec) {
        List<EffectAction> layers = new ArrayList<>();
        int i = 0;
        // Each "layers" entry arrives as a raw map. It is copied into a fresh MemoryConfiguration
        // section so that build can read it like any other section. The layer ids become
        // "id#layer0", "id#layer1" and so on, which lets warnings name the layer at fault. A layer
        // may itself be a COMBO.
        for (Map<?, ?> raw : sec.getMapList("layers")) {
            MemoryConfiguration m = new MemoryConfiguration();
            ConfigurationSection layerSection = m.createSection("layer", castMap(raw));
            layers.add(build(id + "#layer" + i++, layerSection));
        }
        // An empty list still yields a working action; the combo just plays nothing beyond its own
        // sound.
        if (layers.isEmpty()) {
            logger.warning("[NuLLStar] COMBO effect '" + id + "' has no 'layers'.");
        }
        // Layers start in list order within the same call, so their timers begin on the same tick.
        return (plugin, player) -> {
            for (EffectAction layer : layers) layer.play(plugin, player);
        };
    }

    /**
     * The cast is unchecked, and generic types are erased at run time, so nothing here tests the
     * key types.
     */
    private Map<String, Object> castMap(Map<?, ?> raw) {
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) raw;
        return m;
    }

    // -------------------------------------------------------------------- effect types

    private EffectAction lightning() {
        // strikeLightningEffect shows the bolt only; it causes no damage or fire.
        return (plugin, player) -> player.getWorld().strikeLightningEffect(player.getLocation());
    }

    private EffectAction firework(ConfigurationSection sec) {
        // An unknown fw-type is logged and replaced by BALL.
        FireworkEffect.Type fwType = parseFireworkType(sec.getString("fw-type", "BALL"));
        boolean flicker = sec.getBoolean("flicker", false);
        boolean trail = sec.getBoolean("trail", false);
        // Negative power is raised to 0.
        int power = Math.max(0, sec.getInt("power", 1));
        List<Color> colors = parseColors(sec.getStringList("colors"));
        List<Color> fades = parseColors(sec.getStringList("fade"));

        FireworkEffect.Builder b = FireworkEffect.builder()
                .with(fwType).flicker(flicker).trail(trail);
        // FireworkEffect.Builder refuses to build without at least one colour, so white is used
        // when no entry in "colors" parses.
        if (colors.isEmpty()) {
            b.withColor(Color.WHITE);
        } else {
            b.withColor(colors);
        }
        if (!fades.isEmpty()) b.withFade(fades);
        FireworkEffect effect = b.build();

        // The one built FireworkEffect is shared by every play; each play spawns its own Firework
        // entity at the player.
        return (plugin, player) -> {
            Firework firework = player.getWorld().spawn(player.getLocation(), Firework.class);
            FireworkMeta meta = firework.getFireworkMeta();
            meta.addEffect(effect);
            meta.setPower(power);
            firework.setFireworkMeta(meta);
        };
    }

    private EffectAction particle(String id, ConfigurationSection sec) {
        // resolveParticle has already logged an unknown name, so returning a no-op here keeps the
        // rest of the config loading.
        Particle particle = resolveParticle(sec.getString("particle", "FLAME"), id);
        if (particle == null) return (plugin, player) -> { };
        ParticleParams p = new ParticleParams();
        p.particle = particle;
        p.shape = Shape.from(sec.getString("shape", "HELIX"));
        p.rainbow = sec.getBoolean("rainbow", false);
        // This can be null; spawn and the DUST branches in render then fall back to a default
        // colour.
        p.color = Colors.hex(sec.getString("color"));
        p.size = (float) sec.getDouble("size", 1.4);
        p.radius = sec.getDouble("radius", 1.0);
        p.maxRadius = sec.getDouble("max-radius", 3.0);
        // Clamping points, arms, duration and count to at least 1 keeps every division by them in
        // render away from zero.
        p.points = Math.max(1, sec.getInt("points", 1));
        p.arms = Math.max(1, sec.getInt("arms", 2));
        p.height = sec.getDouble("height", 2.4);
        p.duration = Math.max(1, sec.getInt("duration", 40));
        p.rotation = sec.getDouble("rotation", 0.3);
        p.count = Math.max(1, sec.getInt("count", 1));
        p.speed = sec.getDouble("speed", 0.0);
        // With two points the angle step is 2π·i/2, which places the second strand π radians from
        // the first. That is the only difference from HELIX.
        if (p.shape == Shape.DOUBLE_HELIX) p.points = 2;

        // Every play starts its own timer with no delay and a one-tick period, and each timer has
        // its own tick counter. With duration 40, frames 0 to 39 are drawn and the 41st run
        // cancels the timer, so the effect lasts about two seconds at 20 ticks per second.
        return (plugin, player) -> new BukkitRunnable() {
            int tick = 0;
            @Override
            public void run() {
                // The player logging out also ends the effect early.
                if (tick >= p.duration || !player.isOnline()) {
                    cancel();
                    return;
                }
                try {
                    render(player, tick, p);
                } catch (RuntimeException ex) {
                    // A failing render stops only this effect and logs the cause.
                    logger.warning("[NuLLStar] Effect '" + id + "' failed and was stopped: " + ex);
                    cancel();
                    return;
                }
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private EffectAction fallingBlock(String id, ConfigurationSection sec) {
        // A name that matches no material, or one that is not a placeable block, falls back to
        // COAL_BLOCK.
        Material material = Material.matchMaterial(sec.getString("block", "COAL_BLOCK"));
        if (material == null || !material.isBlock()) {
            logger.warning("[NuLLStar] Invalid 'block' for effect '" + id + "', using COAL_BLOCK.");
            material = Material.COAL_BLOCK;
        }
        final Material block = material;
        final int count = Math.max(1, sec.getInt("count", 6));
        final double radius = sec.getDouble("radius", 4.0);
        final double spawnHeight = sec.getDouble("height", 16.0);
        final int interval = Math.max(1, sec.getInt("interval", 4));
        final boolean fire = sec.getBoolean("fire", true);

        // A meteor is dropped whenever tick is a multiple of interval. With count 6 and interval
        // 4, drops land on ticks 0, 4, 8, 12, 16 and 20, and the run at tick 21 cancels the timer.
        return (plugin, player) -> new BukkitRunnable() {
            int spawned = 0;
            int tick = 0;

            @Override
            public void run() {
                if (!player.isOnline() || spawned >= count) {
                    cancel();
                    return;
                }
                if (tick % interval == 0) {
                    spawnMeteor(plugin, player, block, radius, spawnHeight, fire);
                    spawned++;
                }
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void spawnMeteor(Plugin plugin, Player player, Material block, double radius,
                             double spawnHeight, boolean fire) {
        Location base = player.getLocation();
        // Each axis gets an offset in [-radius, radius]. For example, radius 4 and a random value
        // of 0.75 give (0.25)·8 = 2 blocks.
        double x = (Math.random() - 0.5) * 2 * radius;
        double z = (Math.random() - 0.5) * 2 * radius;
        Location loc = base.clone().add(x, spawnHeight, z);
        FallingBlock meteor = player.getWorld().spawnFallingBlock(loc, block.createBlockData());
        // These three setters stop the block from dropping an item, hurting entities or leaving
        // anything behind when it lands.
        meteor.setDropItem(false);
        meteor.setHurtEntities(false);
        meteor.setCancelDrop(true);
        // The meteor is pushed straight down at 0.7 blocks per tick from the moment it spawns.
        meteor.setVelocity(new Vector(0, -0.7, 0));
        if (!fire) return;
        // The trail timer starts one tick after the spawn and keeps the meteor's last known
        // location. When the block is gone, or after 201 frames, it plays the impact burst at that
        // spot and stops.
        new BukkitRunnable() {
            Location last = loc;
            int life = 0;
            @Override
            public void run() {
                if (!meteor.isValid() || meteor.isDead() || life > 200) {
                    World w = last.getWorld();
                    // The world is checked here before the impact burst is drawn.
                    if (w != null) {
                        w.spawnParticle(Particle.LAVA, last, 10, 0.3, 0.1, 0.3, 0);
                        w.spawnParticle(Particle.LARGE_SMOKE, last, 8, 0.3, 0.2, 0.3, 0.02);
                        w.playSound(last, "minecraft:entity.generic.explode", 0.5f, 1.5f);
                    }
                    cancel();
                    return;
                }
                last = meteor.getLocation();
                World w = last.getWorld();
                w.spawnParticle(Particle.FLAME, last, 6, 0.15, 0.15, 0.15, 0.01);
                w.spawnParticle(Particle.LARGE_SMOKE, last, 1, 0.1, 0.1, 0.1, 0);
                life++;
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private EffectAction tntScatter(ConfigurationSection sec) {
        int count = Math.max(1, sec.getInt("count", 5));
        // power is the horizontal spread: each TNT gets an x and z speed in [-power, power].
        double power = sec.getDouble("power", 0.4);
        int fuse = Math.max(1, sec.getInt("fuse", 30));
        // yield is passed to setYield as the explosion radius, so the default of 0.0 gives a blast
        // with no reach.
        float yield = (float) sec.getDouble("yield", 0.0);
        boolean incendiary = sec.getBoolean("incendiary", false);

        return (plugin, player) -> {
            // All TNT spawns 0.6 blocks above the player's feet.
            Location base = player.getLocation().add(0, 0.6, 0);
            for (int i = 0; i < count; i++) {
                // The consumer form of spawn configures fuse, yield and velocity before the entity
                // joins the world.
                player.getWorld().spawn(base, TNTPrimed.class, tnt -> {
                    tnt.setFuseTicks(fuse);
                    tnt.setYield(yield);
                    tnt.setIsIncendiary(incendiary);
                    double vx = (Math.random() - 0.5) * 2 * power;
                    double vz = (Math.random() - 0.5) * 2 * power;
                    // The upward speed is always between 0.3 and 0.65 whatever power is, so every
                    // TNT pops up before it falls.
                    double vy = 0.3 + Math.random() * 0.35;
                    tnt.setVelocity(new Vector(vx, vy, vz));
                });
            }
        };
    }

    // -------------------------------------------------------------------- particle rendering

    private void render(Player player, int tick, ParticleParams p) {
        World world = player.getWorld();
        Location base = player.getLocation();
        // progress runs from 0 up to (duration−1)/duration and never reaches 1; with duration 40,
        // tick 20 gives 0.5.
        double progress = (double) tick / p.duration;
        // In rainbow mode the value passed to Colors.rainbow grows by 0.03 each tick; otherwise
        // the fixed, possibly null, colour is used.
        Color color = p.rainbow ? Colors.rainbow((float) (tick * 0.03)) : p.color;

        switch (p.shape) {
            // The points are spaced evenly around a circle of the set radius, which turns by
            // rotation radians per tick while climbing to height. With rotation 0.3, tick 10 gives
            // a base angle of 3.0 rad.
            case HELIX, DOUBLE_HELIX -> {
                double y = p.height * progress;
                double angle = tick * p.rotation;
                for (int i = 0; i < p.points; i++) {
                    double a = angle + (2 * Math.PI * i / p.points);
                    spawn(world, base.clone().add(Math.cos(a) * p.radius, y, Math.sin(a) * p.radius), p, color);
                }
            }
            // The maths is the same as in HELIX: a rotating ring that rises with progress.
            case CIRCLE -> {
                double y = p.height * progress;
                double offset = tick * p.rotation;
                for (int i = 0; i < p.points; i++) {
                    double a = offset + (2 * Math.PI * i / p.points);
                    spawn(world, base.clone().add(Math.cos(a) * p.radius, y, Math.sin(a) * p.radius), p, color);
                }
            }
            case EXPANDING_RING -> {
                // The ring widens in a straight line from radius to max-radius at a fixed height,
                // without turning. With 1.0 and 3.0, progress 0.5 gives 2.0.
                double radius = p.radius + (p.maxRadius - p.radius) * progress;
                for (int i = 0; i < p.points; i++) {
                    double a = 2 * Math.PI * i / p.points;
                    spawn(world, base.clone().add(Math.cos(a) * radius, p.height, Math.sin(a) * radius), p, color);
                }
            }
            // Each spawn call scatters count particles through a box centred at 30% of height,
            // with half-extents of radius sideways and 0.4·height vertically; the points loop
            // repeats that burst.
            case FOUNTAIN -> {
                Location origin = base.clone().add(0, p.height * 0.3, 0);
                for (int i = 0; i < p.points; i++) {
                    if (p.particle == Particle.DUST) {
                        world.spawnParticle(Particle.DUST, origin, p.count, p.radius, p.height * 0.4, p.radius,
                                0, new Particle.DustOptions(color != null ? color : Color.RED, p.size));
                    } else {
                        world.spawnParticle(p.particle, origin, p.count, p.radius, p.height * 0.4, p.radius, p.speed);
                    }
                }
            }
            // The ring rises while its radius shrinks toward zero, drawing a funnel that closes as
            // the effect ends.
            case VORTEX -> {
                double y = p.height * progress;
                double radius = p.radius * (1.0 - progress);
                double angle = tick * p.rotation;
                for (int i = 0; i < p.points; i++) {
                    double a = angle + (2 * Math.PI * i / p.points);
                    spawn(world, base.clone().add(Math.cos(a) * radius, y, Math.sin(a) * radius), p, color);
                }
            }
            case PILLAR -> {
                // There is one sample every 0.15 blocks, with at least 4 steps. Default height 2.4
                // gives 16 steps and 17 points, since s includes steps, each jittered by up to
                // ±radius/2.
                int steps = Math.max(4, (int) (p.height / 0.15));
                for (int s = 0; s <= steps; s++) {
                    double y = p.height * s / steps;
                    double jitterX = (Math.random() - 0.5) * p.radius;
                    double jitterZ = (Math.random() - 0.5) * p.radius;
                    spawn(world, base.clone().add(jitterX, y, jitterZ), p, color);
                }
            }
            case AURA -> {
                // Rotating rings around the player at three heights.
                int levels = 3;
                for (int level = 0; level < levels; level++) {
                    // Levels run evenly from 0.3 up to height; with height 2.4 they sit at 0.3,
                    // 1.35 and 2.4. Each ring is offset 1.2 rad from the one below.
                    double y = 0.3 + (p.height - 0.3) * level / Math.max(1, levels - 1);
                    double offset = tick * p.rotation + level * 1.2;
                    for (int i = 0; i < p.points; i++) {
                        double a = offset + (2 * Math.PI * i / p.points);
                        spawn(world, base.clone().add(Math.cos(a) * p.radius, y, Math.sin(a) * p.radius), p,
                                color);
                    }
                }
            }
            case GALAXY -> {
                // Each arm is a trailing spiral outward from the centre.
                for (int arm = 0; arm < p.arms; arm++) {
                    double armOffset = 2 * Math.PI * arm / p.arms;
                    // The loop starts at i = 1, so no point sits at the centre. The radius grows
                    // to max-radius while the angle advances 0.45 rad per point, which gives the
                    // spiral. Rainbow colour here depends on position along the arm, not on tick.
                    for (int i = 1; i <= p.points; i++) {
                        double r = p.maxRadius * i / p.points;
                        double a = tick * p.rotation + armOffset + i * 0.45;
                        Color c = p.rainbow ? Colors.rainbow((float) ((double) i / p.points)) : color;
                        spawn(world, base.clone().add(Math.cos(a) * r, p.height, Math.sin(a) * r), p, c);
                    }
                }
            }
            case TORNADO -> {
                // There is one sample per 0.12 blocks, with at least 6 steps; height 2.4 gives 20
                // steps. The radius grows from 0.15·radius at the feet to max-radius at the top
                // over four full turns.
                int steps = Math.max(6, (int) (p.height / 0.12));
                double turns = 4.0;
                for (int s = 0; s <= steps; s++) {
                    double t = (double) s / steps;
                    double y = p.height * t;
                    double r = p.radius * 0.15 + (p.maxRadius - p.radius * 0.15) * t;
                    double a = tick * p.rotation + t * turns * 2 * Math.PI;
                    spawn(world, base.clone().add(Math.cos(a) * r, y, Math.sin(a) * r), p, color);
                }
            }
            case SPHERE -> {
                // Fibonacci-sphere shell around the player, slowly spinning.
                double cy = p.height * 0.5;
                // π(1+√5) equals 2π times the golden ratio, so each step turns by the golden angle
                // modulo 2π. acos(1 − 2(i+0.5)/points) spreads the points evenly over the sphere's
                // height.
                double golden = Math.PI * (1 + Math.sqrt(5));
                for (int i = 0; i < p.points; i++) {
                    double phi = Math.acos(1 - 2.0 * (i + 0.5) / p.points);
                    double theta = golden * i + tick * p.rotation;
                    double x = Math.sin(phi) * Math.cos(theta) * p.radius;
                    double y = Math.cos(phi) * p.radius;
                    double z = Math.sin(phi) * Math.sin(theta) * p.radius;
                    spawn(world, base.clone().add(x, cy + y, z), p, color);
                }
            }
            case HEART_SHAPE -> {
                // Classic heart curve in the plane facing the player, scaled by `size`.
                double[] axis = facingSide(base.getYaw());
                // The curve's x term spans ±16, so with the default size 1.4 the scale is 0.084
                // and the heart is about ±1.34 blocks wide. Heart x runs along the side axis;
                // heart y is vertical.
                double scale = p.size * 0.06;
                double cy = p.height * 0.55;
                int seg = Math.max(20, p.points);
                for (int i = 0; i < seg; i++) {
                    double t = 2 * Math.PI * i / seg;
                    double hx = 16 * Math.pow(Math.sin(t), 3);
                    double hy = 13 * Math.cos(t) - 5 * Math.cos(2 * t)
                            - 2 * Math.cos(3 * t) - Math.cos(4 * t);
                    double dx = axis[0] * hx * scale;
                    double dz = axis[1] * hx * scale;
                    spawn(world, base.clone().add(dx, cy + hy * scale, dz), p, color);
                }
            }
            case CROWN -> {
                // Horizontal ring at the head plus raised spike points.
                double headY = p.height;
                // With the default arms of 2 this gives 4 spikes, each 0.35 blocks above the ring,
                // turning with it.
                int spikes = Math.max(4, p.arms * 2);
                for (int i = 0; i < p.points; i++) {
                    double a = 2 * Math.PI * i / p.points + tick * p.rotation;
                    spawn(world, base.clone().add(Math.cos(a) * p.radius, headY, Math.sin(a) * p.radius), p,
                            color);
                }
                for (int s = 0; s < spikes; s++) {
                    double a = 2 * Math.PI * s / spikes + tick * p.rotation;
                    spawn(world, base.clone().add(Math.cos(a) * p.radius, headY + 0.35, Math.sin(a) * p.radius),
                            p, color);
                }
            }
            case BEAM -> {
                // Vertical energy column with a base ring.
                double tall = Math.max(p.height, p.maxRadius);
                int steps = Math.max(6, (int) (tall / 0.2));
                for (int s = 0; s <= steps; s++) {
                    spawn(world, base.clone().add(0, tall * s / steps, 0), p, color);
                }
                for (int i = 0; i < p.points; i++) {
                    double a = 2 * Math.PI * i / p.points + tick * p.rotation;
                    spawn(world, base.clone().add(Math.cos(a) * p.radius, 0.1, Math.sin(a) * p.radius), p,
                            color);
                }
            }
            case METEOR -> {
                // Streaks falling from the sky onto the player.
                double top = Math.max(p.height, 5.0);
                for (int i = 0; i < p.count; i++) {
                    double x = (Math.random() - 0.5) * 2 * p.radius;
                    double z = (Math.random() - 0.5) * 2 * p.radius;
                    Location loc = base.clone().add(x, top, z);
                    if (p.particle == Particle.DUST) {
                        world.spawnParticle(Particle.DUST, loc, 0, 0, -1, 0,
                                new Particle.DustOptions(color != null ? color : Color.ORANGE, p.size));
                    } else {
                        // A speed of 0 or below is replaced by 0.35, so the streaks still move.
                        world.spawnParticle(p.particle, loc, 0, 0, -1, 0, p.speed > 0 ? p.speed : 0.35);
                    }
                }
            }
            case WINGS -> {
                // Two feathered wings behind the player, flapping over time.
                double[] side = facingSide(base.getYaw());
                double[] backDir = facingBack(base.getYaw());
                double shoulderY = p.height * 0.55;
                // flap stays in 0.4 to 1.0 and scales how far each wing spreads.
                double flap = 0.7 + 0.3 * Math.sin(tick * 0.3); // wing flap phase
                // At least 8 feathers, and the loop includes both ends, so each wing draws
                // feathers + 1 points.
                int feathers = Math.max(8, p.points);
                for (int w = -1; w <= 1; w += 2) { // w=-1 left, w=1 right
                    for (int i = 0; i <= feathers; i++) {
                        double t = (double) i / feathers;
                        double span = (0.25 + t * p.radius) * flap;        // outward extent
                        // The sine arc peaks mid-wing at 0.45·height, while −0.3·t drops the wing
                        // tip.
                        double up = Math.sin(Math.PI * t) * p.height * 0.45 - t * 0.3; // arc + droop
                        double backOff = 0.25 + t * 0.35;                  // pull behind the body
                        double dx = side[0] * span * w + backDir[0] * backOff;
                        double dz = side[1] * span * w + backDir[1] * backOff;
                        spawn(world, base.clone().add(dx, shoulderY + up, dz), p, color);
                    }
                }
            }
        }
    }

    /** Unit vector sideways to the player's facing (horizontal plane). */
    private double[] facingSide(float yaw) {
        // Minecraft yaw 0 faces +Z; for yaw 0 this gives (1, 0), the X axis, and for yaw 90 it
        // gives (0, 1).
        double r = Math.toRadians(yaw);
        return new double[] {Math.cos(r), Math.sin(r)};
    }

    /** Unit vector pointing directly behind the player (horizontal plane). */
    private double[] facingBack(float yaw) {
        double r = Math.toRadians(yaw);
        // For yaw 0, facing +Z, this gives (0, −1); for yaw 90, facing −X, it gives (1, 0).
        return new double[] {Math.sin(r), -Math.cos(r)};
    }

    private void spawn(World world, Location loc, ParticleParams p, Color color) {
        // DUST needs DustOptions, so it gets the resolved colour, red when null, and the size.
        // Zero offsets stack all count particles at one point, and speed is passed as the extra
        // value.
        if (p.particle == Particle.DUST) {
            Color dust = color != null ? color : Color.RED;
            world.spawnParticle(Particle.DUST, loc, p.count, 0, 0, 0, 0.0,
                    new Particle.DustOptions(dust, p.size));
        } else {
            world.spawnParticle(p.particle, loc, p.count, 0, 0, 0, p.speed);
        }
    }

    /** Resolves a particle id, accepting the modern name or a renamed legacy name. */
    private Particle resolveParticle(String name, String effectId) {
        // The exact enum name is tried first and the alias table only after that fails. For
        // example, "redstone" becomes "REDSTONE", and where that constant is absent it resolves to
        // DUST. A name in neither, or an alias the running server lacks, logs a warning and
        // returns null.
        String upper = name.toUpperCase(Locale.ROOT);
        try {
            return Particle.valueOf(upper);
        } catch (IllegalArgumentException ignored) {
            String alias = PARTICLE_ALIASES.get(upper);
            if (alias != null) {
                try {
                    return Particle.valueOf(alias);
                } catch (IllegalArgumentException ignored2) {
                    // fall through to the warning
                }
            }
        }
        logger.warning("[NuLLStar] Unknown particle '" + name + "' for effect '" + effectId + "'.");
        return null;
    }

    private FireworkEffect.Type parseFireworkType(String name) {
        try {
            // An unknown name is logged and replaced by BALL, so the firework still builds.
            return FireworkEffect.Type.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            logger.warning("[NuLLStar] Unknown firework type '" + name + "', using BALL.");
            return FireworkEffect.Type.BALL;
        }
    }

    private List<Color> parseColors(List<String> hexList) {
        // Entries for which Colors.hex returns null are dropped, so a list with no valid entries
        // becomes empty. The stream's toList result cannot be modified.
        return hexList.stream().map(Colors::hex).filter(c -> c != null).toList();
    }

    // -------------------------------------------------------------------- support types

    private enum Shape {
        /**
         * Each constant selects one branch of render; DOUBLE_HELIX also forces points to 2 in
         * particle.
         */
        HELIX, DOUBLE_HELIX, CIRCLE, EXPANDING_RING, FOUNTAIN, VORTEX, PILLAR,
        AURA, GALAXY, TORNADO, SPHERE, HEART_SHAPE, CROWN, BEAM, METEOR, WINGS;

        static Shape from(String name) {
            try {
                // Unknown names fall back to HELIX without a warning.
                return valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return HELIX;
            }
        }
    }

    /** Mutable bag of decoded particle settings, populated once per effect. */
    private static final class ParticleParams {
        /**
         * A single instance is captured by every runnable started from the same effect; render
         * only reads it, so plays running at once share it.
         */
        Particle particle;
        Shape shape;
        boolean rainbow;
        Color color;
        float size;
        double radius;
        double maxRadius;
        int points;
        int arms;
        double height;
        /**
         * This is the number of frames drawn, and the divisor for progress.
         */
        int duration;
        /**
         * Radians added to the angle each tick; a negative value turns the other way.
         */
        double rotation;
        int count;
        double speed;
    }

    /** A sound to play as part of an effect. */
    private record SoundSpec(String key, float volume, float pitch) {

        /**
         * Returns null when the section is missing or its key is blank, which tells withSound to
         * skip wrapping. Volume and pitch default to 1.0.
         */
        static SoundSpec from(ConfigurationSection sec) {
            if (sec == null) return null;
            String key = sec.getString("key");
            if (key == null || key.isBlank()) return null;
            return new SoundSpec(key, (float) sec.getDouble("volume", 1.0), (float) sec.getDouble("pitch", 1.0));
        }

        void play(Player player) {
            // The String-key overload of World.playSound also accepts resource-pack sound ids, and
            // the sound plays at the player's location for anyone in range.
            player.getWorld().playSound(player.getLocation(), key, volume, pitch);
        }
    }
}
