// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Keeps attachments by type and saves the serializable ones under their registry ids. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, key -> type.defaultValue.apply(this));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(AttachmentType<T> type) {
        return (T) attachments.get(type);
    }

    /** The saved attachments, or {@code null} when none writes anything. */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (type.serializer != null) {
                Tag saved = ((IAttachmentSerializer) type.serializer).write(value, provider);
                if (saved != null) {
                    tag.put(String.valueOf(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type)), saved);
                }
            }
        });
        return tag.isEmpty() ? null : tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        // Unlike NeoForge, which logs an error and skips a key that is unknown, has no serializer
        // or fails to read, this stub skips the first two silently and lets a failing read throw.
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.tryParse(key));
            if (type != null && type.serializer != null) {
                attachments.put(type, ((IAttachmentSerializer) type.serializer).read(this, tag.get(key), provider));
            }
        }
    }
}
