// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.level;

import java.util.Comparator;

/** A kind of chunk ticket that keeps chunks loaded. */
public final class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    @Override
    public String toString() {
        return name;
    }
}
