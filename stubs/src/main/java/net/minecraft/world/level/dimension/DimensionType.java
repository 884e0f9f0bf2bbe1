// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import java.util.OptionalLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The fixed rules of a dimension: its height range, its fixed time if any and its sky effects. */
public record DimensionType(OptionalLong fixedTime, int minY, int height, ResourceLocation effectsLocation) {
    /** Where a dimension's data is kept below the world folder. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension == Level.OVERWORLD) {
            return worldFolder;
        }
        if (dimension == Level.NETHER) {
            return worldFolder.resolve("DIM-1");
        }
        if (dimension == Level.END) {
            return worldFolder.resolve("DIM1");
        }
        return worldFolder.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
    }
}
