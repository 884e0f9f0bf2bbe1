// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /**
     * This stub takes no climate sampler, unlike Minecraft's, whose fourth argument is one.
     */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z);
}
