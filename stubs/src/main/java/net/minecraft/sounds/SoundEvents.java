// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * A direct, unregistered holder here; in Minecraft this is a registry reference.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("ui.button.click")));

    private SoundEvents() {
    }
}
