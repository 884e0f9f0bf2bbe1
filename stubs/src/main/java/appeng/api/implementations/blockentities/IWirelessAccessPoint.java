// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.implementations.blockentities;

import appeng.api.networking.IGrid;

import javax.annotation.Nullable;

public interface IWirelessAccessPoint {
    boolean isActive();

    @Nullable
    IGrid getGrid();
}
