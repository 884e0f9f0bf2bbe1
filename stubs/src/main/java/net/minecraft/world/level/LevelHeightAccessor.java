// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level;

/** The vertical extent of a level or chunk, in blocks and in 16-block sections. */
public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    /** Exclusive. */
    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default int getSectionsCount() {
        return getMaxSection() - getMinSection();
    }

    default int getMinSection() {
        return getMinBuildHeight() >> 4;
    }

    /** Exclusive. */
    default int getMaxSection() {
        return (getMaxBuildHeight() - 1 >> 4) + 1;
    }

    default int getSectionIndex(int y) {
        return (y >> 4) - getMinSection();
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }
}
