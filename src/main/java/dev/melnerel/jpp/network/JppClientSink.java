/*
 * Keeps a single payload receiver that can be installed once and forwards each payload to it;
 * before installation, payloads are logged and dropped.
 */
package dev.melnerel.jpp.network;

import dev.melnerel.jpp.JustPlatformPlacer;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class JppClientSink {
    @Nullable
    private static volatile Receiver receiver;

    private JppClientSink() {
    }

    public static void install(Receiver value) {
        // A second install is ignored, so the first receiver stays in place.
        if (receiver != null) {
            JustPlatformPlacer.LOGGER.warn("JPP client sink installed twice; ignoring");
            return;
        }
        receiver = value;
    }

    public static void receive(CustomPacketPayload payload) {
        // Read once into a local so the null check and the call use the same receiver.
        Receiver current = receiver;
        if (current == null) {
            JustPlatformPlacer.LOGGER.warn("Received client payload {} with no client installed", payload.type().id());
            return;
        }
        current.receive(payload);
    }

    @FunctionalInterface
    public interface Receiver {
        void receive(CustomPacketPayload payload);
    }
}
