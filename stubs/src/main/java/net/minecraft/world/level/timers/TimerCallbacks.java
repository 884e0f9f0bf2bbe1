// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.timers;

import net.minecraft.server.MinecraftServer;

/** The kinds of scheduled events a timer queue can run; none is used here. */
public class TimerCallbacks<C> {
    public static final TimerCallbacks<MinecraftServer> SERVER_CALLBACKS = new TimerCallbacks<>();
}
