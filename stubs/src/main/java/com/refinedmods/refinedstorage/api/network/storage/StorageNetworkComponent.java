// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;

/** A network's storage: amounts by resource; {@code extract} returns how much was (or, simulated, would be) taken. */
public interface StorageNetworkComponent {
    long extract(ResourceKey resource, long amount, Action action, Actor actor);

    long get(ResourceKey resource);

    long getStored();
}
