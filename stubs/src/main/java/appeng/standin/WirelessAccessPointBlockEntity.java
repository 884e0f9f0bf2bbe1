// Stand-in for Applied Energistics 2 (not available here): the wireless access point's block entity.
package appeng.standin;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** On the grid of an online drive beside it (the first in side order), and active only while it is on one. */
public class WirelessAccessPointBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IWirelessAccessPoint {
    private final IGridNode node = new IGridNode() {
        @Override
        public boolean isOnline() {
            return isActive();
        }

        @Override
        public IGrid getGrid() {
            return WirelessAccessPointBlockEntity.this.getGrid();
        }
    };

    public WirelessAccessPointBlockEntity(BlockPos pos, BlockState state) {
        super(Ae2StandIn.accessPointType, pos, state);
    }

    @Override
    public IGridNode getGridNode(@Nullable Direction dir) {
        return node;
    }

    @Override
    public boolean isActive() {
        return getGrid() != null;
    }

    @Nullable
    @Override
    public IGrid getGrid() {
        if (level == null || isRemoved()) {
            return null;
        }
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof DriveBlockEntity drive && drive.getGridNode(null).isOnline()) {
                return drive.getGridNode(null).getGrid();
            }
        }
        return null;
    }
}
