/*
 * Registers the mod's three blocks (the placer, the Mimic block and the return anchor) under the
 * justplatformplacer namespace, each with default block properties, through one deferred register.
 * The DeferredBlock holders resolve only once BLOCKS has been registered on the mod event bus and
 * block registration has run.
 */
package dev.melnerel.jpp.registry;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.block.PlatformPlacerBlock;
import dev.melnerel.jpp.block.ReturnAnchorBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JPPBlocks {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("justplatformplacer");

    public static final DeferredBlock<PlatformPlacerBlock> PLATFORM_PLACER = BLOCKS.register("platform_placer",
            () -> new PlatformPlacerBlock(BlockBehaviour.Properties.of()));
    public static final DeferredBlock<MimicBlock> MIMIC_BLOCK = BLOCKS.register("mimic_block",
            () -> new MimicBlock(BlockBehaviour.Properties.of()));
    public static final DeferredBlock<ReturnAnchorBlock> RETURN_ANCHOR = BLOCKS.register("return_anchor",
            () -> new ReturnAnchorBlock(BlockBehaviour.Properties.of()));

    private JPPBlocks() {
    }

    public static boolean isPlatformPlacer(BlockState state) {
        // PLATFORM_PLACER.get() fails before block registration has run, so this check is only
        // usable after the blocks are registered.
        return state.is(PLATFORM_PLACER.get());
    }
}
