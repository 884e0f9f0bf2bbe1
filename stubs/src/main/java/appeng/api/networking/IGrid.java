// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.networking;

import javax.annotation.Nullable;

public interface IGrid {
    @Nullable
    <C> C getService(Class<C> iface);
}
