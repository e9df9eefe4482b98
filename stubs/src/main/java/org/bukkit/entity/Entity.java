// Stand-in for Bukkit's Entity: a spawned thing that the stand-in server moves each tick.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public abstract class Entity {

    /** The floor of the stand-in world, where players stand. */
    static final double GROUND = 64;

    private final Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean dead;

    protected Entity(Location location) {
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public boolean isValid() {
        return !dead;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
    }

    /** One server tick: moves by its velocity under gravity and stops on the floor. */
    public void tick() {
        location.add(velocity);
        velocity = new Vector(velocity.getX() * 0.98, velocity.getY() - 0.04, velocity.getZ() * 0.98);
        if (location.getY() <= GROUND) {
            location.add(0, GROUND - location.getY(), 0);
            velocity = new Vector(0, 0, 0);
            landed();
        }
    }

    /** Called when it reaches the floor. */
    protected void landed() {
    }
}
