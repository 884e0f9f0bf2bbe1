// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the player of the receiving side. */
public interface IPayloadContext {
    Player player();
}
