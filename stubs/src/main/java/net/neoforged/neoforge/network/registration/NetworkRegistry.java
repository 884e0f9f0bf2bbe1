// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payload types. Sending one writes it with its codec and reads it back, as the wire would,
 * then runs the receiving side's handler with that side's player.
 */
public final class NetworkRegistry {
    private static final Map<PacketFlow, Map<ResourceLocation, Registration<?>>> REGISTERED = new HashMap<>();

    private NetworkRegistry() {
    }

    record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow) {
        Registration<?> previous = REGISTERED.computeIfAbsent(flow, key -> new HashMap<>()).putIfAbsent(type.id(), new Registration<>(codec, handler));
        if (previous != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice for " + flow);
        }
    }

    public static boolean isRegistered(ResourceLocation id, PacketFlow flow) {
        return REGISTERED.getOrDefault(flow, Map.of()).containsKey(id);
    }

    /**
     * Writes {@code payload} with its codec, reads it back and gives the copy and its handler to {@code receiver}
     * (the receiving side, which runs the handler with its own player).
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, PacketFlow flow, RegistryAccess registries,
            BiConsumer<CustomPacketPayload, IPayloadHandler<CustomPacketPayload>> receiver) {
        Registration<T> registration = (Registration<T>) REGISTERED.getOrDefault(flow, Map.of()).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered " + flow + " payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(registries);
        try {
            registration.codec().encode(buffer, payload);
            T received = registration.codec().decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
            }
            // Unlike NeoForge, nothing crosses a connection: the handler is handed over at once,
            // in the sending thread, after the codec round trip.
            receiver.accept(received, (IPayloadHandler<CustomPacketPayload>) registration.handler());
        } finally {
            buffer.release();
        }
    }

    /** Runs {@code handler} as if on the side of {@code player}. */
    public static void handle(CustomPacketPayload payload, IPayloadHandler<CustomPacketPayload> handler, @Nullable Player player) {
        handler.handle(payload, () -> player);
    }
}
