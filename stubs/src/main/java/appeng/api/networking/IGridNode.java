// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.networking;

public interface IGridNode {
    boolean isOnline();

    IGrid getGrid();
}
