// Stand-in for Bukkit's TNTPrimed: it is removed when its fuse runs out.
package org.bukkit.entity;

import org.bukkit.Location;

public class TNTPrimed extends Entity {

    private int fuseTicks = 80;
    private float yield = 4;
    private boolean incendiary;

    public TNTPrimed(Location location) {
        super(location);
    }

    public void setFuseTicks(int fuseTicks) {
        this.fuseTicks = fuseTicks;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }

    @Override
    public void tick() {
        super.tick();
        if (--fuseTicks <= 0) {
            // Removed without exploding, while in Bukkit a fuse running out causes an explosion.
            remove();
        }
    }

    @Override
    public String toString() {
        return "fuse=" + fuseTicks + " yield=" + yield + " incendiary=" + incendiary + " velocity=" + getVelocity();
    }
}
