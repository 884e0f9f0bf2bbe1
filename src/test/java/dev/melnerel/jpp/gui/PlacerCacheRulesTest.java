/*
 * Checks how the client-side PlacerCache takes pushes from the server for the placer in focus.
 * Pushes for any other placer are dropped, and work updates append material needs unless they are
 * marked first. Focusing a different placer resets progress, work, needs and the preview toggle.
 * Each test starts from a cleared cache focused on PLACER with the default state.
 */
package dev.melnerel.jpp.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.melnerel.jpp.blockentity.PlacerState;
import dev.melnerel.jpp.execution.WorkProgress;
import dev.melnerel.jpp.gui.PlacerCache.MaterialRow;
import dev.melnerel.jpp.network.JppPayloads.PlacementWorkUpdate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlacerCacheRulesTest {
    private static final BlockPos PLACER = new BlockPos(4, 70, -2);
    private static final BlockPos OTHER = new BlockPos(4, 70, -3);

    /**
     * Builds a work update whose counters run 9, 8, 7 and 6 for done, total, chunks done and
     * chunks total. It sits at X -1 and Z 5 in the shortage state and carries one need of 8
     * required and 2 available for the given block; first marks whether the update starts a new
     * needs list.
     */
    private static PlacementWorkUpdate work(BlockPos pos, boolean first, String block) {
        CompoundTag tag = new CompoundTag();
        String[] longs = {"Done", "Total", "ChunksDone", "ChunksTotal"};
        for (int i = 0; i < 4; i++) {
            tag.putLong(longs[i], 9 - i);
        }
        tag.putInt("X", -1);
        tag.putInt("Z", 5);
        tag.putInt("State", WorkProgress.SHORTAGE);
        tag.putBoolean("First", first);
        CompoundTag need = new CompoundTag();
        need.putString("Block", block);
        need.putLong("Required", 8);
        need.putLong("Available", 2);
        ListTag needs = new ListTag();
        needs.add(need);
        tag.put("Needs", needs);
        return new PlacementWorkUpdate(pos, tag);
    }

    @BeforeEach
    void focusPlacer() {
        PlacerCache.clear();
        PlacerCache.applyState(PLACER, PlacerState.DEFAULT);
    }

    @Test
    void pushesForAnotherPlacerAreIgnored() {
        PlacerCache.applyProgress(OTHER, 5, 10, 2);
        PlacerCache.applyWork(work(OTHER, true, "minecraft:stone"));
        assertEquals(List.of(0, 0, 0), List.of(PlacerCache.done(), PlacerCache.total(), PlacerCache.phase()));
        assertEquals(WorkProgress.IDLE_VALUE, PlacerCache.work());
        assertEquals(List.of(), PlacerCache.needs());
        // A negative done count is stored as 0, while total and phase are kept.
        PlacerCache.applyProgress(PLACER, -5, 10, 2);
        assertEquals(List.of(0, 10, 2), List.of(PlacerCache.done(), PlacerCache.total(), PlacerCache.phase()));
        PlacerCache.applyWork(work(PLACER, true, "minecraft:stone"));
        // Matches the counters written by work, in the same order.
        assertEquals(new WorkProgress(9, 8, 7, 6, -1, 5, WorkProgress.SHORTAGE), PlacerCache.work());
    }

    @Test
    void workAppendsNeedsUntilAFirstPush() {
        PlacerCache.applyWork(work(PLACER, true, "minecraft:stone"));
        // A push not marked first adds its needs to the list, and the next push marked first
        // replaces them.
        PlacerCache.applyWork(work(PLACER, false, "minecraft:dirt"));
        assertEquals(List.of(new MaterialRow("minecraft:stone", 8, 2), new MaterialRow("minecraft:dirt", 8, 2)),
                PlacerCache.needs());
        PlacerCache.applyWork(work(PLACER, true, "minecraft:glass"));
        assertEquals(List.of(new MaterialRow("minecraft:glass", 8, 2)), PlacerCache.needs());
    }

    @Test
    void stateForAnotherPlacerResetsWhatTheOldOneShowed() {
        PlacerState next = PlacerState.DEFAULT.withRepeat(2, 3);
        PlacerCache.applyWork(work(PLACER, true, "minecraft:stone"));
        PlacerCache.applyProgress(PLACER, 5, 10, 2);
        PlacerCache.togglePreview(Level.OVERWORLD);
        // Applying a new state for the same placer keeps the needs, work, progress and preview
        // toggle.
        PlacerCache.applyState(PLACER, next);
        assertSame(next, PlacerCache.state());
        assertEquals(1, PlacerCache.needs().size());
        assertEquals(9, PlacerCache.work().done());
        assertEquals(List.of(5, 10, 2), List.of(PlacerCache.done(), PlacerCache.total(), PlacerCache.phase()));
        assertTrue(PlacerCache.previewEnabled());
        // Focusing another placer takes on its state and clears everything the old one showed,
        // including the preview.
        PlacerCache.applyState(OTHER, PlacerState.DEFAULT);
        assertSame(PlacerState.DEFAULT, PlacerCache.state());
        assertTrue(PlacerCache.matches(OTHER));
        assertEquals(List.of(), PlacerCache.needs());
        assertEquals(WorkProgress.IDLE_VALUE, PlacerCache.work());
        assertEquals(List.of(0, 0, 0), List.of(PlacerCache.done(), PlacerCache.total(), PlacerCache.phase()));
        assertFalse(PlacerCache.previewEnabled());
    }
}
