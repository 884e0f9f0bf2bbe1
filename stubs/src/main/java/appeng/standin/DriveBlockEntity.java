// Stand-in for Applied Energistics 2 (not available here): the drive's block entity.
package appeng.standin;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
 * One grid node, online while the drive is in a level, on a grid of its own whose storage service is the drive's
 * item amounts. Items go in through {@link #items}; they are saved with the chunk as {@code Items}.
 */
public class DriveBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    /**
     * Amounts are kept directly in this map here. An AE2 drive holds storage cells, and the stored
     * items live in those cells.
     */
    private final Map<AEItemKey, Long> stored = new LinkedHashMap<>();

    private final MEStorage inventory = new MEStorage() {
        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long taken = Math.min(Math.max(amount, 0L), stored.getOrDefault(what, 0L));
            if (mode == Actionable.MODULATE && taken > 0) {
                add((AEItemKey) what, -taken);
            }
            return taken;
        }

        @Override
        public KeyCounter getAvailableStacks() {
            KeyCounter counter = new KeyCounter();
            stored.forEach(counter::add);
            return counter;
        }
    };

    private final IStorageService storageService = () -> inventory;

    private final IGrid grid = new IGrid() {
        @Nullable
        @Override
        public <C> C getService(Class<C> iface) {
            // This grid answers only the storage service and gives null for any other. An AE2 grid
            // offers further services such as energy and crafting.
            return iface == IStorageService.class ? iface.cast(storageService) : null;
        }
    };

    private final IGridNode node = new IGridNode() {
        @Override
        public boolean isOnline() {
            // The node counts as online whenever the drive is in a level and not removed. An AE2
            // node also needs power.
            return level != null && !isRemoved();
        }

        @Override
        public IGrid getGrid() {
            return grid;
        }
    };

    /** Takes any items into the grid's storage; it shows no slot contents and gives nothing back. */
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
                add(AEItemKey.of(stack), stack.getCount());
            }
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }
    };

    public DriveBlockEntity(BlockPos pos, BlockState state) {
        super(Ae2StandIn.driveType, pos, state);
    }

    @Override
    public IGridNode getGridNode(@Nullable Direction dir) {
        return node;
    }

    /** The stored amounts, as {@code 10 minecraft:stone, ...}, or {@code nothing}. */
    String contents() {
        StringJoiner text = new StringJoiner(", ");
        stored.forEach((key, amount) -> text.add(amount + " " + BuiltInRegistries.ITEM.getKey(key.toStack(1).getItem())));
        return stored.isEmpty() ? "nothing" : text.toString();
    }

    private void add(AEItemKey key, long amount) {
        if (stored.merge(key, amount, Long::sum) <= 0) {
            stored.remove(key);
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        stored.forEach((key, amount) -> {
            CompoundTag entry = key.toStack(1).save(registries);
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
                stored.put(AEItemKey.of(stack), ((CompoundTag) entry).getLong("Amount"));
            }
        }
    }
}
