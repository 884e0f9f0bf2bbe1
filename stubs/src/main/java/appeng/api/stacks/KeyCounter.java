// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.stacks;

import java.util.HashMap;
import java.util.Map;

/** Amounts by key; a missing key counts 0. */
public final class KeyCounter {
    private final Map<AEKey, Long> amounts = new HashMap<>();

    public void add(AEKey key, long amount) {
        long total = get(key) + amount;
        if (total == 0) {
            amounts.remove(key);
        } else {
            amounts.put(key, total);
        }
    }

    public long get(AEKey key) {
        return amounts.getOrDefault(key, 0L);
    }
}
