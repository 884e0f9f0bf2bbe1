// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.biome;

import com.google.common.hash.Hashing;

public class BiomeManager {
    public static long obfuscateSeed(long seed) {
        return Hashing.sha256().hashLong(seed).asLong();
    }
}
