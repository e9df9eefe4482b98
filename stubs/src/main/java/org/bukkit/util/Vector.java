// Stand-in for Bukkit's Vector: a mutable 3D vector.
package org.bukkit.util;

import java.util.Locale;

public class Vector {

    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector add(Vector other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    @Override
    public String toString() {
        // Bukkit prints full doubles; this stub rounds to two decimals.
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z);
    }
}
