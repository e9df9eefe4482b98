// Stand-in for Bukkit's World: each call NuLLStar makes on it is printed as "[world] ...", and the
// entities it spawns are moved each tick.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Firework;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.util.Vector;

public class World {

    private final Server server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, T data) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, 1.0, data);
    }

    /** DUST needs DustOptions as its data and other particles take none, as in Bukkit. */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
        if ((particle == Particle.DUST) != (data instanceof Particle.DustOptions)) {
            throw new IllegalArgumentException("data for " + particle + " should not be " + data);
        }
        server.print("[world] spawnParticle " + particle + " " + location + " count=" + count + " offset="
                + new Vector(offsetX, offsetY, offsetZ) + " extra=" + extra
                + (data == null ? "" : " " + data));
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        server.print("[world] playSound " + sound + " " + location + " volume=" + volume + " pitch=" + pitch);
    }

    /**
     * Bukkit returns the LightningStrike it creates; this stub returns nothing and only prints the
     * call.
     */
    public void strikeLightningEffect(Location location) {
        server.print("[world] strikeLightningEffect " + location);
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        return add("spawnFallingBlock", new FallingBlock(location, data));
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        return spawn(location, type, entity -> { });
    }

    /** The function runs before the entity enters the world. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        Entity entity;
        if (type == TNTPrimed.class) {
            entity = new TNTPrimed(location);
        } else if (type == Firework.class) {
            entity = new Firework(location, firework -> server.print("[world] firework " + firework.getLocation()
                    + " " + firework));
        } else {
            // Only TNTPrimed and Firework can be spawned here, whereas Bukkit spawns any spawnable
            // entity class.
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName() + " in the stand-in world");
        }
        T spawned = type.cast(entity);
        function.accept(spawned);
        return add("spawn " + type.getSimpleName(), spawned);
    }

    private <T extends Entity> T add(String call, T entity) {
        entities.add(entity);
        server.print("[world] " + call + " " + entity.getLocation() + " " + entity);
        return entity;
    }

    /** Moves each entity one tick and drops those that are gone. */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            entity.tick();
        }
        entities.removeIf(Entity::isDead);
    }
}
