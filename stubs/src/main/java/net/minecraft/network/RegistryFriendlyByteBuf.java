// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/** A packet buffer that knows the game's registries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
