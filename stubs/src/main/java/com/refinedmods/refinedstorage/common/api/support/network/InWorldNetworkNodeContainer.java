// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

public interface InWorldNetworkNodeContainer {
    NetworkNode getNode();
}
