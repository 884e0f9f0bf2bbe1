// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Something a block may offer, asked for with a context (such as a side); providers answer in order. */
public final class BlockCapability<T, C> {
    private final String name;
    private final List<IBlockCapabilityProvider<T, C>> providers = new ArrayList<>();

    private BlockCapability(String name) {
        this.name = name;
    }

    public static <T, C> BlockCapability<T, C> create(String name, Class<T> type, Class<C> context) {
        return new BlockCapability<>(name);
    }

    public void registerProvider(IBlockCapabilityProvider<T, C> provider) {
        providers.add(provider);
    }

    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, @Nullable C context) {
        for (IBlockCapabilityProvider<T, C> provider : providers) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
