// Stand-in for Refined Storage (not available here): the storage block's block entity.
package com.refinedmods.refinedstorage.standin;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * One node container whose node is on a network, while the block is in a level; the network's storage component
 * is the block's item amounts. Items go in through {@link #items}; they are saved with the chunk as {@code Items}.
 */
public class StorageBlockEntity extends BlockEntity implements NetworkNodeContainerProvider {
    private final Map<ItemResource, Long> stored = new LinkedHashMap<>();

    private final StorageNetworkComponent storage = new StorageNetworkComponent() {
        @Override
        public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
            // The actor is ignored, and only this block's amounts count, whereas Refined Storage
            // draws from every storage on the network and tracks who changed each resource.
            long taken = Math.min(Math.max(amount, 0L), get(resource));
            if (action == Action.EXECUTE && taken > 0) {
                add((ItemResource) resource, -taken);
            }
            return taken;
        }

        @Override
        public long get(ResourceKey resource) {
            return stored.getOrDefault(resource, 0L);
        }

        @Override
        public long getStored() {
            return stored.values().stream().mapToLong(Long::longValue).sum();
        }
    };

    private final Network network = new Network() {
        @Override
        public <T> T getComponent(Class<T> componentType) {
            // Only the storage component exists here, so any other type gives null, whereas a
            // Refined Storage network also has energy and graph components.
            return componentType == StorageNetworkComponent.class ? componentType.cast(storage) : null;
        }
    };

    private final NetworkNode node = () -> level != null && !isRemoved() ? network : null;

    private final InWorldNetworkNodeContainer container = () -> node;

    /** Takes any items into the storage; it shows no slot contents and gives nothing back. */
    final IItemHandler items = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!simulate && !stack.isEmpty()) {
                // No capacity limit or filter applies, unlike a Refined Storage storage block.
                add(ItemResource.ofItemStack(stack), stack.getCount());
            }
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }
    };

    public StorageBlockEntity(BlockPos pos, BlockState state) {
        super(RsStandIn.storageType, pos, state);
    }

    @Override
    public Set<InWorldNetworkNodeContainer> getContainers() {
        return Set.of(container);
    }

    /** The stored amounts, as {@code 10 minecraft:stone, ...}, or {@code nothing}. */
    String contents() {
        StringJoiner text = new StringJoiner(", ");
        stored.forEach((key, amount) -> text.add(amount + " " + BuiltInRegistries.ITEM.getKey(key.stack().getItem())));
        return stored.isEmpty() ? "nothing" : text.toString();
    }

    private void add(ItemResource resource, long amount) {
        if (stored.merge(resource, amount, Long::sum) <= 0) {
            stored.remove(resource);
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Contents go into the block entity's own tag, whereas Refined Storage keeps storage
        // contents in level-wide saved data.
        ListTag list = new ListTag();
        stored.forEach((resource, amount) -> {
            CompoundTag entry = resource.stack().save(registries);
            entry.putLong("Amount", amount);
            list.add(entry);
        });
        tag.put("Items", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        stored.clear();
        for (Tag entry : tag.getList("Items", Tag.TAG_COMPOUND)) {
            ItemStack stack = ItemStack.parseOptional(registries, (CompoundTag) entry);
            if (!stack.isEmpty()) {
                stored.put(ItemResource.ofItemStack(stack), ((CompoundTag) entry).getLong("Amount"));
            }
        }
    }
}
