// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.api.resource;

/** Something a storage counts; equal keys stack together. */
public interface ResourceKey {
}
