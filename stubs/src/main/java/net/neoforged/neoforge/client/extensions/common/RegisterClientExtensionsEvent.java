// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    static final Map<Block, IClientBlockExtensions> BLOCKS = new ConcurrentHashMap<>();

    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
        for (Block block : blocks) {
            // Repeats overwrite silently here; NeoForge rejects duplicate registrations.
            BLOCKS.put(block, extensions);
        }
    }
}
