// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.lighting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/** Nothing is lit here: the engine only records which blocks were queued for a light check. */
public class LevelLightEngine {
    private final List<BlockPos> checked = new ArrayList<>();

    public void checkBlock(BlockPos pos) {
        checked.add(pos.immutable());
    }

    public List<BlockPos> checkedBlocks() {
        return checked;
    }
}
