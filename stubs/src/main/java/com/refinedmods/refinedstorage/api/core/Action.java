// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.api.core;

public enum Action {
    SIMULATE,
    EXECUTE
}
