/*
 * Registers a serializable data attachment type whose default value for each holder is a new
 * MimicChunkImpl. Its serializer turns the attachment into a CompoundTag and back. Read failures
 * are logged and then rethrown. Write returns null for data whose Sections list is empty.
 */
package dev.melnerel.jpp.registry;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.mimic.MimicChunk;
import dev.melnerel.jpp.mimic.MimicChunkImpl;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class JPPAttachments {
    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "justplatformplacer");

    /**
     * The builder takes MimicChunkImpl::new as the default factory, so a holder with no saved data
     * gets a new instance the first time the attachment is requested.
     */
    public static final Supplier<AttachmentType<MimicChunk>> MIMIC =
            TYPES.register("mimic_targets", () -> AttachmentType
                    .<MimicChunk>builder(MimicChunkImpl::new)
                    .serialize(new IAttachmentSerializer<CompoundTag, MimicChunk>() {
                        @Override
                        public MimicChunk read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                            // Any RuntimeException from MimicChunkImpl.load is logged with its
                            // stack trace and then rethrown unchanged, so the caller still sees
                            // the failure.
                            try {
                                return MimicChunkImpl.load(tag);
                            } catch (RuntimeException error) {
                                JustPlatformPlacer.LOGGER.error("Cannot read mimic chunk attachment", error);
                                throw error;
                            }
                        }

                        @Override
                        public CompoundTag write(MimicChunk data, HolderLookup.Provider provider) {
                            // getList returns an empty list when Sections is missing or does not
                            // hold compound tags. So a saved tag with zero usable sections yields
                            // null, while a tag with one section entry is returned as is.
                            CompoundTag tag = data.save();
                            // Chunks without any sections are not persisted
                            return tag.getList("Sections", Tag.TAG_COMPOUND).isEmpty() ? null : tag;
                        }
                    })
                    .build());

    private JPPAttachments() {
    }
}
