// Stand-in for Bukkit's FireworkEffect and its builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public record FireworkEffect(Type type, List<Color> colors, List<Color> fades, boolean flicker, boolean trail) {

    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fades = new ArrayList<>();
        private boolean flicker;
        private boolean trail;

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder withColor(Color... colors) {
            return withColor(List.of(colors));
        }

        public Builder withColor(Iterable<Color> colors) {
            colors.forEach(this.colors::add);
            return this;
        }

        public Builder withFade(Iterable<Color> colors) {
            colors.forEach(fades::add);
            return this;
        }

        /** Needs at least one colour, as in Bukkit. */
        public FireworkEffect build() {
            // Bukkit rejects a colourless effect with IllegalArgumentException; this stub throws
            // IllegalStateException instead.
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect must have at least one color");
            }
            return new FireworkEffect(type, List.copyOf(colors), List.copyOf(fades), flicker, trail);
        }
    }
}
