// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/** A kind of data attached to holders: how it starts and how it is saved. */
public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultValue;
    @Nullable
    final IAttachmentSerializer<?, T> serializer;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(holder -> defaultValue.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private IAttachmentSerializer<?, T> serializer;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * NeoForge rejects a null serializer and a second call; this stub takes either, and the
         * last call wins.
         */
        public Builder<T> serialize(IAttachmentSerializer<?, T> serializer) {
            this.serializer = serializer;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
