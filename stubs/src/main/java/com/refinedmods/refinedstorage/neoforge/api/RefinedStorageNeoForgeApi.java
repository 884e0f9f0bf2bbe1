// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.neoforge.api;

import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

public interface RefinedStorageNeoForgeApi {
    /**
     * Built here; in Refined Storage the loaded mod supplies this instance's behaviour.
     */
    RefinedStorageNeoForgeApi INSTANCE = new RefinedStorageNeoForgeApi() {
        private final BlockCapability<NetworkNodeContainerProvider, Direction> capability =
                BlockCapability.create("network_node_container_provider", NetworkNodeContainerProvider.class, Direction.class);

        @Override
        public BlockCapability<NetworkNodeContainerProvider, Direction> getNetworkNodeContainerProviderCapability() {
            return capability;
        }
    };

    BlockCapability<NetworkNodeContainerProvider, Direction> getNetworkNodeContainerProviderCapability();
}
