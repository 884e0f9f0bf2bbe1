/*
 * Registers four persistent item data component types: a mimicked block state, a configurator
 * mode, a configurator selection and a list of binding candidates. Each type is given a codec
 * through persistent, so its value is encoded when the item stack is saved and decoded when it is
 * loaded. Each type is built inside its own supplier.
 */
package dev.melnerel.jpp.registry;

import dev.melnerel.jpp.item.BindingCandidateSource;
import dev.melnerel.jpp.item.ConfiguratorMode;
import dev.melnerel.jpp.item.ConfiguratorSelection;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JPPDataComponents {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "justplatformplacer");

    /**
     * Uses the vanilla BlockState codec, which stores the block id together with its property
     * values.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockState>> MIMIC_TARGET =
            DATA_COMPONENTS.register("mimic_target", () -> DataComponentType
                    .<BlockState>builder()
                    .persistent(BlockState.CODEC)
                    .build());

    /**
     * Because ConfiguratorMode.CODEC encodes saved stacks, changing its format also changes how
     * stacks that are already stored get decoded.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ConfiguratorMode>> CONFIGURATOR_MODE =
            DATA_COMPONENTS.register("configurator_mode", () -> DataComponentType
                    .<ConfiguratorMode>builder()
                    .persistent(ConfiguratorMode.CODEC)
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ConfiguratorSelection>> CONFIGURATOR_SELECTION =
            DATA_COMPONENTS.register("configurator_selection", () -> DataComponentType
                    .<ConfiguratorSelection>builder()
                    .persistent(ConfiguratorSelection.CODEC)
                    .build());

    /**
     * A single component holds the whole candidate list, encoded through LIST_CODEC, rather than
     * storing one component per candidate.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<BindingCandidateSource.Candidate>>> CONFIGURATOR_BINDINGS =
            DATA_COMPONENTS.register("configurator_bindings", () -> DataComponentType
                    .<List<BindingCandidateSource.Candidate>>builder()
                    .persistent(BindingCandidateSource.Candidate.LIST_CODEC)
                    .build());

    private JPPDataComponents() {
    }
}
