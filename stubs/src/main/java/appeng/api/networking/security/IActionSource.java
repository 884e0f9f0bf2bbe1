// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/** Who acts on a grid: a player, or nobody. */
public interface IActionSource {
    Optional<Player> player();

    static IActionSource empty() {
        return Optional::empty;
    }

    static IActionSource ofPlayer(Player player) {
        return () -> Optional.of(player);
    }
}
