// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client leaves the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
