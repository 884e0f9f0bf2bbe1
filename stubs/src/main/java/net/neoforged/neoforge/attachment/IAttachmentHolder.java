// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import javax.annotation.Nullable;

/** An object that carries data attachments. */
public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The attachment, made from the type's default the first time it is asked for. */
    <T> T getData(AttachmentType<T> type);

    @Nullable
    <T> T getExistingDataOrNull(AttachmentType<T> type);

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    @Nullable
    default <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) {
        return getExistingDataOrNull(type.get());
    }
}
