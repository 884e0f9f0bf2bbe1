package dev.melnerel.jpp.blockentity;

import net.minecraft.nbt.CompoundTag;

/**
 * Progress of a placement job: how many steps there are in total, how many are done, and whether it runs.
 */
public record PlacementProgress(int total, int done, boolean running) {
    public static final PlacementProgress IDLE = new PlacementProgress(0, 0, false);

    public static final String KEY_TOTAL = "Total";
    public static final String KEY_DONE = "Done";
    public static final String KEY_RUNNING = "Running";

    public PlacementProgress {
        total = Math.max(total, 0);
        // Keeps 0 <= done <= total. For example, (5, 9, true) becomes (5, 5, true) and (-2, 1,
        // false) becomes (0, 0, false).
        done = Math.min(Math.max(done, 0), total);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEY_TOTAL, total);
        tag.putInt(KEY_DONE, done);
        tag.putBoolean(KEY_RUNNING, running);
        return tag;
    }

    public static PlacementProgress fromTag(CompoundTag tag) {
        // Missing keys read as 0 or false, so an empty tag gives the same values as IDLE.
        return new PlacementProgress(tag.getInt(KEY_TOTAL), tag.getInt(KEY_DONE), tag.getBoolean(KEY_RUNNING));
    }
}
