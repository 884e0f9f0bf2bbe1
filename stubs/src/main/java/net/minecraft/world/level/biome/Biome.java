// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.biome;

/** A biome; only whether it rains matters here. */
public final class Biome {
    private final boolean hasPrecipitation;

    public Biome(boolean hasPrecipitation) {
        this.hasPrecipitation = hasPrecipitation;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }
}
