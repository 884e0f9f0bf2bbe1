// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.border;

import com.mojang.serialization.Dynamic;

import net.minecraft.nbt.CompoundTag;

/** The world border: a square of a size around a centre. */
public class WorldBorder {
    public static final Settings DEFAULT_SETTINGS = new Settings(0.0, 0.0, 5.999997E7);

    private double centerX;
    private double centerZ;
    private double size = DEFAULT_SETTINGS.size();

    public void applySettings(Settings settings) {
        centerX = settings.centerX();
        centerZ = settings.centerZ();
        size = settings.size();
    }

    public Settings createSettings() {
        return new Settings(centerX, centerZ, size);
    }

    public double getSize() {
        return size;
    }

    /**
     * Only the centre and size are kept, so read and write drop the damage, warning and resizing
     * fields that Minecraft's settings carry.
     */
    public record Settings(double centerX, double centerZ, double size) {
        public static Settings read(Dynamic<?> dynamic, Settings fallback) {
            return new Settings(dynamic.asDouble("BorderCenterX", fallback.centerX),
                    dynamic.asDouble("BorderCenterZ", fallback.centerZ), dynamic.asDouble("BorderSize", fallback.size));
        }

        public void write(CompoundTag tag) {
            tag.putDouble("BorderCenterX", centerX);
            tag.putDouble("BorderCenterZ", centerZ);
            tag.putDouble("BorderSize", size);
        }
    }
}
