/*
 * Registers the block entity type for the platform placer, linking the PlatformPlacerBlockEntity
 * constructor to the platform placer block as its only valid block.
 */
package dev.melnerel.jpp.registry;

import dev.melnerel.jpp.blockentity.PlatformPlacerBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JPPBlockEntityTypes {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "justplatformplacer");

    /**
     * The block is looked up inside the supplier, so it resolves when this entry is registered
     * rather than when the class loads. build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlatformPlacerBlockEntity>> PLATFORM_PLACER =
            BLOCK_ENTITIES.register("platform_placer", () ->
                    BlockEntityType.Builder.of(PlatformPlacerBlockEntity::new, JPPBlocks.PLATFORM_PLACER.get()).build(null));

    private JPPBlockEntityTypes() {
    }
}
