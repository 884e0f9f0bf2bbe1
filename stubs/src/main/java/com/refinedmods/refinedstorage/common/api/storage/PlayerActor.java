// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.common.api.storage;

import com.refinedmods.refinedstorage.api.storage.Actor;

import net.minecraft.world.entity.player.Player;

public record PlayerActor(String name) implements Actor {
    public PlayerActor(Player player) {
        this(player.getGameProfile().getName());
    }
}
