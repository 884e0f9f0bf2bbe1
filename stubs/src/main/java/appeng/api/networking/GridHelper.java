// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.networking;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class GridHelper {
    private GridHelper() {
    }

    /** The block entity at {@code pos} when it hosts grid nodes, else null. */
    @Nullable
    public static IInWorldGridNodeHost getNodeHost(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof IInWorldGridNodeHost host ? host : null;
    }
}
