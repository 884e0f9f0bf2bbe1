/*
 * Checks how bound storage blocks are classified and drained, on a game with an AE2 drive holding
 * 3 stone and an RS storage holding 4. The CompatLoader flags are static, so any test that turns
 * them off relies on quit turning them back on. source builds an ItemSource straight from a
 * Binding through CompatSourceFactory, finding levels through the server's lookup.
 */
package dev.melnerel.jpp.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import dev.melnerel.jpp.CompatLoader;
import dev.melnerel.jpp.placement.Binding;
import dev.melnerel.jpp.placement.BindingKind;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompatRulesTest {
    private static final BlockPos DRIVE = new BlockPos(3, -60, 3);
    private static final BlockPos STORAGE = new BlockPos(3, -60, 5);
    private static final ItemStack STONE = new ItemStack(Items.STONE);

    @TempDir
    Path dir;
    private Game game;
    private ServerLevel level;

    @BeforeEach
    void boot() {
        game = Game.boot(dir);
        level = game.server().overworld();
        game.run("setblock 3 -60 3 ae2:drive");
        game.run("setblock 3 -60 5 refinedstorage:storage");
        game.run("put minecraft:stone 3 3 -60 3");
        game.run("put minecraft:stone 4 3 -60 5");
    }

    /**
     * Restores the shared flags even when an assertion failed, because other tests assert that
     * they are true.
     */
    @AfterEach
    void quit() {
        CompatLoader.appliedEnergistics = true;
        CompatLoader.refinedStorage = true;
        game.quit();
    }

    private ItemSource source(BlockPos pos, BindingKind kind) {
        return CompatSourceFactory.create(new Binding(level.dimension(), pos, kind), game.server()::getLevel, null);
    }

    private BindingKind kindAt(BlockPos pos) {
        return SourceClassifier.classify(level, pos).kind();
    }

    @Test
    void classifierTriesAe2ThenRefinedStorageThenContainer() {
        // Here the drive is also offered as the storage's RS node container, besides its item handler.
        RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability().registerProvider((at, pos, state, entity, side) ->
                at == level && pos.equals(DRIVE) ? (NetworkNodeContainerProvider) at.getBlockEntity(STORAGE) : null);
        // With both mods on, each block is classified by its own mod.
        assertEquals(BindingKind.APPLIED_ENERGISTICS, kindAt(DRIVE));
        assertEquals(BindingKind.REFINED_STORAGE, kindAt(STORAGE));
        CompatLoader.appliedEnergistics = false;
        // With AE2 off, the drive falls back to the RS node container registered for it above.
        assertEquals(BindingKind.REFINED_STORAGE, kindAt(DRIVE));
        CompatLoader.refinedStorage = false;
        // With both mods off, each block falls back to a plain container.
        assertEquals(BindingKind.CONTAINER, kindAt(DRIVE));
        assertEquals(BindingKind.CONTAINER, kindAt(STORAGE));
        game.run("setblock 3 -60 3 minecraft:stone");
        // Plain stone cannot be bound at all.
        assertFalse(SourceClassifier.classify(level, DRIVE).bindable());
    }

    @Test
    void aBindingToAnAbsentModIsADeadSource() {
        CompatLoader.appliedEnergistics = false;
        CompatLoader.refinedStorage = false;
        for (BlockPos pos : List.of(DRIVE, STORAGE)) {
            // The bindings keep the kind they were recorded with while their mod is off. This
            // gives dead sources that report nothing, extract nothing and name the missing mod.
            ItemSource dead = source(pos, pos == DRIVE ? BindingKind.APPLIED_ENERGISTICS : BindingKind.REFINED_STORAGE);
            assertFalse(dead.isAlive());
            assertEquals(0, dead.available(STONE));
            assertEquals(0, dead.extract(STONE, 2));
            assertTrue(dead.describe().endsWith(pos == DRIVE ? "(Applied Energistics 2 is not installed)" : "(Refined Storage is not installed)"));
        }
        CompatLoader.appliedEnergistics = true;
        CompatLoader.refinedStorage = true;
        // Turning the flags back on revives the same bindings.
        assertEquals(3, source(DRIVE, BindingKind.APPLIED_ENERGISTICS).available(STONE));
        assertEquals(4, source(STORAGE, BindingKind.REFINED_STORAGE).available(STONE));
    }

    @Test
    void compositeDrainsItsSourcesInOrderAndCountsOneGridOnce() {
        ItemSource drive = source(DRIVE, BindingKind.APPLIED_ENERGISTICS);
        ItemSource storage = source(STORAGE, BindingKind.REFINED_STORAGE);
        // The drive is listed twice, yet available counts 3 + 4 = 7, not 10, because the same grid
        // is counted once.
        CompositeSource both = new CompositeSource(List.of(drive, source(DRIVE, BindingKind.APPLIED_ENERGISTICS), storage));
        assertEquals(7, both.available(STONE));
        // Sources are drained in list order: 3 come from the drive, then 2 from the storage, which
        // leaves the storage with 2.
        assertEquals(5, both.extract(STONE, 5));
        assertEquals(0, drive.available(STONE));
        assertEquals(2, storage.available(STONE));
        // Asking for 9 yields only the 2 that are left.
        assertEquals(2, both.extract(STONE, 9));
        assertEquals(0, both.available(STONE));
    }
}
