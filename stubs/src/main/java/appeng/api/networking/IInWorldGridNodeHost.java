// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.networking;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

/** A block entity offering grid nodes, the inner one for a null side. */
public interface IInWorldGridNodeHost {
    @Nullable
    IGridNode getGridNode(@Nullable Direction dir);
}
