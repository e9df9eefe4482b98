// Stand-in for Bukkit's Firework: setting its meta prints the effect and power it will show.
package org.bukkit.entity;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {

    private final Consumer<Firework> onMeta;
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location location, Consumer<Firework> onMeta) {
        super(location);
        this.onMeta = onMeta;
    }

    public FireworkMeta getFireworkMeta() {
        return meta;
    }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta;
        onMeta.accept(this);
    }

    @Override
    public String toString() {
        return "power=" + meta.getPower() + " effects=" + meta.getEffects();
    }
}
