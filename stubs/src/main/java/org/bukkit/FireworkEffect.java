// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public record FireworkEffect(Type type, List<Color> colors, boolean flicker) {

    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Color> cores = new ArrayList<>();
        private Type tipo = Type.BALL;
        private boolean flicker;

        public Builder withColor(Color cor) {
            // A null colour is accepted here and fails later in build with a NullPointerException,
            // whereas Bukkit rejects it here.
            cores.add(cor);
            return this;
        }

        public Builder with(Type tipo) {
            this.tipo = tipo;
            return this;
        }

        public Builder withFlicker() {
            flicker = true;
            return this;
        }

        public FireworkEffect build() {
            if (cores.isEmpty()) {
                throw new IllegalStateException("um fogo de artificio precisa de uma cor");
            }
            return new FireworkEffect(tipo, List.copyOf(cores), flicker);
        }
    }
}
