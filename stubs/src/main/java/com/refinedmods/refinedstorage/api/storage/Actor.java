// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.api.storage;

/** Who acts on a storage. */
public interface Actor {
    Actor EMPTY = new Actor() {
    };
}
