// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            inventory.offhand = stack;
        }
    }

    public abstract void displayClientMessage(Component message, boolean overlay);

    public boolean isSpectator() {
        return false;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Within reach of the block, the game's 4.5 blocks plus {@code margin}. */
    public boolean canInteractWithBlock(BlockPos pos, double margin) {
        // Reach is fixed at 4.5 and eye height at the standing 1.62 here, where the game reads the
        // block interaction range attribute and the current eye height.
        double reach = 4.5 + margin;
        Vec3 eye = position().add(0, 1.62, 0);
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /**
     * Empty, and ServerPlayer here does not override it, so no sound reaches a client; the game's
     * server player sends one.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + gameProfile.getName() + "]";
    }
}
