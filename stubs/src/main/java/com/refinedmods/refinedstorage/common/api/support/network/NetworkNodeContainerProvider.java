// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.common.api.support.network;

import java.util.Set;

/** What a network block entity offers: its node containers. */
public interface NetworkNodeContainerProvider {
    Set<InWorldNetworkNodeContainer> getContainers();
}
