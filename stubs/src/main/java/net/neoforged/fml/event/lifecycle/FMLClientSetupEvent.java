// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus when the client is set up. */
public class FMLClientSetupEvent extends Event {
}
