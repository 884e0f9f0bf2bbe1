/*
 * Checks two execution rules without a running game: the confirmation tokens kept by
 * ClearConfirmRegistry, and how a PaymentLedger from ItemStackDrawers.ledgerFor charges block
 * states against item sources. Stock is a stone-only source, and the tests read its remaining
 * count back after each payment. The mod loader runs once before all tests, into a temporary
 * directory.
 */
package dev.melnerel.jpp.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.compat.CompositeSource;
import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.placement.Materialize;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutionRulesTest {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    @BeforeAll
    static void load(@TempDir Path dir) {
        ModLoader.load(dir, Dist.CLIENT);
    }

    /**
     * Keeps its count in a one-element array so that extract can drain a record whose fields are
     * final; the two-argument constructor wraps a plain count.
     */
    private record Stock(long[] count, boolean isAlive) implements ItemSource {
        Stock(long count, boolean alive) {
            this(new long[] {count}, alive);
        }

        @Override
        public long extract(ItemStack wanted, long amount) {
            // Only stone is handed out, capped at what is left: with 2 held and 5 asked, 2 are
            // taken and the count drops to 0.
            long taken = wanted.is(Blocks.STONE.asItem()) ? Math.min(amount, count[0]) : 0;
            count[0] -= taken;
            return taken;
        }

        @Override
        public boolean contains(ItemStack wanted) {
            return false;
        }

        @Override
        public long available(ItemStack wanted) {
            return 0;
        }

        @Override
        public String describe() {
            return "stock";
        }
    }

    @Test
    void confirmTokenIsSpentOnceAndBoundToPlayerStateAndTime() {
        ClearConfirmRegistry registry = new ClearConfirmRegistry();
        UUID player = new UUID(1, 1);
        UUID other = new UUID(2, 2);
        // The token is tied to the player, the second argument, the third argument and the issue
        // time. A wrong player, a wrong second argument or a wrong token value each fail without
        // spending it, since the correct call afterwards still succeeds.
        long token = registry.issue(player, 7L, 99L, 100L);
        assertFalse(registry.consume(other, 7L, token, 99L, 100L));
        assertFalse(registry.consume(player, 8L, token, 99L, 100L));
        assertFalse(registry.consume(player, 7L, token + 1, 99L, 100L));
        // A call 600 after issue is still accepted, while the token issued at 0 below fails at
        // 601.
        assertTrue(registry.consume(player, 7L, token, 99L, 700L));
        assertFalse(registry.consume(player, 7L, token, 99L, 700L));

        long expired = registry.issue(player, 7L, 99L, 0L);
        assertFalse(registry.consume(player, 7L, expired, 99L, 601L));
        long stale = registry.issue(player, 7L, 99L, 0L);
        // A mismatched third value fails and also discards the token, so the matching call after
        // it fails too.
        assertFalse(registry.consume(player, 7L, stale, 98L, 1L));
        assertFalse(registry.consume(player, 7L, stale, 99L, 1L));
        // Issuing again for the same player and key replaces the earlier token.
        long replaced = registry.issue(player, 7L, 99L, 0L);
        long fresh = registry.issue(player, 7L, 99L, 0L);
        assertFalse(registry.consume(player, 7L, replaced, 99L, 1L));
        assertTrue(registry.consume(player, 7L, fresh, 99L, 1L));

        registry.issue(player, 1L, 0L, 0L);
        registry.issue(other, 1L, 0L, 500L);
        // Expiring at 601 drops the token issued at 0 and keeps the one issued at 500, which
        // leaves one pending.
        registry.expire(601L);
        assertEquals(1, registry.pendingCount());
    }

    @Test
    void ledgerDrawsSourcesInOrderAndFreesAirAndMimic() {
        Stock dead = new Stock(50, false);
        Stock first = new Stock(2, true);
        Stock second = new Stock(10, true);
        PaymentLedger<BlockState> ledger = ItemStackDrawers.ledgerFor(new CompositeSource(List.of(dead, first, second)), Materialize.REAL_BLOCKS);
        // The dead source is skipped and the live ones are drawn in list order: first gives its 2,
        // and second gives the other 3, leaving 7.
        assertTrue(ledger.pay(STONE, 5).enough());
        assertEquals(50, dead.count[0]);
        assertEquals(0, first.count[0]);
        assertEquals(7, second.count[0]);
        // A short payment takes all 7 that are left and reports the 13 still missing.
        PaymentLedger.Pay<BlockState> shortPay = ledger.pay(STONE, 20);
        assertEquals(7, shortPay.paid());
        assertEquals(13, shortPay.missing());
        assertFalse(shortPay.enough());
        // Air is paid in full without drawing anything, while dirt, which no source yields, pays
        // nothing.
        assertEquals(4, ledger.pay(AIR, 4).paid());
        assertEquals(0, ledger.pay(Blocks.DIRT.defaultBlockState(), 1).paid());

        // With no source at all, air is still free and stone cannot be paid.
        PaymentLedger<BlockState> none = ItemStackDrawers.ledgerFor(null, Materialize.REAL_BLOCKS);
        assertEquals(3, none.pay(AIR, 3).paid());
        assertEquals(0, none.pay(STONE, 1).paid());

        Stock kept = new Stock(1, true);
        // In mimic mode the ledger takes no items: 9 stone are paid though only 1 is held, and
        // that 1 stays.
        PaymentLedger<BlockState> mimic = ItemStackDrawers.ledgerFor(kept, Materialize.MIMIC);
        assertFalse(mimic.consumesItems());
        assertEquals(9, mimic.pay(STONE, 9).paid());
        assertEquals(1, kept.count[0]);
    }
}
