// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

/** Stored keys with amounts; {@code extract} returns how much was (or, simulated, would be) taken. */
public interface MEStorage {
    long extract(AEKey what, long amount, Actionable mode, IActionSource source);

    KeyCounter getAvailableStacks();
}
