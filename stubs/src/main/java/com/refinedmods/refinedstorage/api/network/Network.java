// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.api.network;

public interface Network {
    <T> T getComponent(Class<T> componentType);
}
