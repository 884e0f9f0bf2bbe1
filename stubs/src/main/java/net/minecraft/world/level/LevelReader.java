// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndTintGetter {
    boolean hasChunkAt(BlockPos pos);
}
