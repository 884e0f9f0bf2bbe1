// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    public static final MappedRegistry<AttachmentType<?>> ATTACHMENT_TYPES = BuiltInRegistries.register(
            new MappedRegistry<>(ResourceKey.<AttachmentType<?>>createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"))));

    private NeoForgeRegistries() {
    }

    /** Makes sure the NeoForge registries are among the game's registries. */
    public static void init() {
    }
}
