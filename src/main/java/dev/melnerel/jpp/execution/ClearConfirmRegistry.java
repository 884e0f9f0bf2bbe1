package dev.melnerel.jpp.execution;

import java.util.HashMap;
import java.util.Map;

/**
 * Bookkeeping for clear confirmation grants, keyed by player and
 * packed position. It knows no world types so its policy can be
 * exercised directly.
 */
public final class ClearConfirmRegistry {
    /** 30 s at 20 TPS. */
    public static final long DEFAULT_TTL_TICKS = 600L;

    /**
     * Reserved token meaning "no grant".
     */
    public static final long NO_TOKEN = 0L;

    /**
     * One grant per player and position pair.
     */
    private record Key(java.util.UUID player, long packedPos) {}

    private record Grant(long token, long stateHash, long expiresAtTick) {}

    private final Map<Key, Grant> pending = new HashMap<>();
    private final long ttlTicks;

    /**
     * Starting at 1 keeps issued tokens apart from NO_TOKEN.
     */
    private long nextToken = 1L;

    public ClearConfirmRegistry() {
        this(DEFAULT_TTL_TICKS);
    }

    public ClearConfirmRegistry(long ttlTicks) {
        // A TTL below one tick is raised to one tick.
        this.ttlTicks = Math.max(1L, ttlTicks);
    }

    /**
     * Issue a fresh token, replacing any outstanding grant for this
     * player/position. The state hash is retained so a change of the
     * state it was issued for is detected on consumption.
     */
    public long issue(java.util.UUID player, long packedPos, long stateHash, long currentTick) {
        if (player == null) {
            return NO_TOKEN;
        }

        long token = nextToken++;

        // put replaces any earlier grant, so an older token for this key no longer matches.
        pending.put(new Key(player, packedPos), new Grant(token, stateHash, currentTick + ttlTicks));

        return token;
    }

    /**
     * Validate and consume a grant. Success means the token matches,
     * is still alive and the state it was issued for has not changed.
     * A grant whose token matches is spent regardless of the verdict:
     * a second confirm needs a fresh request.
     *
     * @return true when the grant authorizes the clear
     */
    public boolean consume(java.util.UUID player, long packedPos, long token, long stateHash, long currentTick) {
        if (player == null || token == NO_TOKEN) {
            return false;
        }

        Key key = new Key(player, packedPos);
        Grant grant = pending.get(key);

        // A wrong token leaves the stored grant in place, so a stale token cannot spend the
        // current one.
        if (grant == null || grant.token() != token) {
            return false;
        }

        // Still valid on the expiry tick itself. Issued at tick 100 with a TTL of 600, it works up
        // to and including tick 700.
        if (currentTick > grant.expiresAtTick()) {
            pending.remove(key);
            return false;
        }

        if (grant.stateHash() != stateHash) {
            pending.remove(key);
            return false;
        }

        pending.remove(key);

        return true;
    }

    /**
     * Purge expired grants.
     */
    public void expire(long currentTick) {
        // Uses the same strict comparison as consume.
        pending.values().removeIf(g -> currentTick > g.expiresAtTick());
    }

    /**
     * Outstanding grants, for diagnostics.
     */
    public int pendingCount() {
        return pending.size();
    }

    /**
     * Order-sensitive mixer for composing state hashes.
     * Deterministic across runs (unlike {@link Object#hashCode}).
     */
    public static long hash(long... values) {
        // The result depends on the order of the values as well as the values themselves.
        long h = 0x9E3779B97F4A7C15L;
        for (long v : values) {
            long x = v * -49064778989728563L;

            x ^= (x >>> 31);
            x *= -4265267296055464877L;
            x ^= (x >>> 27);

            h = Long.rotateLeft(h ^ x, 23) * 5L + 7640891576956012808L;
        }

        return h;
    }

    /**
     * Hash of a string's characters, built with {@link #hash}.
     */
    public static long text(String value) {
        // Each char is folded into the running value in order. A null value throws.
        long h = 0xCBF29CE484222325L;

        for (int i = 0; i < value.length(); i++) {
            h = hash(h, value.charAt(i));
        }

        return h;
    }
}
