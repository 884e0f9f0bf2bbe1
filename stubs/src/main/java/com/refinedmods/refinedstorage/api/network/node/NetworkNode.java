// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.api.network.Network;

import javax.annotation.Nullable;

public interface NetworkNode {
    @Nullable
    Network getNetwork();
}
