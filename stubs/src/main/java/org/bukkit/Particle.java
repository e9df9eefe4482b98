// Stand-in for Bukkit's Particle: modern names only, so legacy names such as REDSTONE do not resolve.
package org.bukkit;

public enum Particle {
    FLAME, DUST, ENCHANT, HAPPY_VILLAGER, WITCH, LAVA, LARGE_SMOKE, END_ROD, CLOUD, PORTAL, HEART,
    SOUL_FIRE_FLAME, FIREWORK, TOTEM_OF_UNDYING;

    /** The data DUST needs: a colour and a size. */
    public static class DustOptions {

        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }

        @Override
        public String toString() {
            return "dust " + color + " " + size;
        }
    }
}
