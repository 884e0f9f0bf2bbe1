// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.timers;

import com.mojang.serialization.Dynamic;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Events scheduled for a game time, kept as their saved tags. */
public class TimerQueue<T> {
    private final List<CompoundTag> events = new ArrayList<>();

    public TimerQueue(TimerCallbacks<T> callbacks) {
    }

    public TimerQueue(TimerCallbacks<T> callbacks, Stream<? extends Dynamic<?>> saved) {
        saved.forEach(entry -> {
            if (entry.getValue() instanceof CompoundTag tag) {
                events.add(tag.copy());
            }
        });
    }

    public ListTag store() {
        ListTag list = new ListTag();
        events.forEach(event -> list.add(event.copy()));
        return list;
    }
}
