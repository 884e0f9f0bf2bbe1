/*
 * Boots the game and checks the mod's registrations, its event subscribers and its compat flags,
 * then boots again against an edited startup config. The config round trip shows three things. The
 * file exists after the first boot with maxRepeatX set to 4096. A value edited to 7 is read at the
 * next boot. A value of 0 comes back as 4096. A second test checks that using the configurator in
 * the air steps its mode and that the held item keeps that mode.
 */
package dev.melnerel.jpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.client.JPPClientRegistries;
import dev.melnerel.jpp.client.MimicClientAccess;
import dev.melnerel.jpp.config.JPPConfig;
import dev.melnerel.jpp.dimension.JppDimensions;
import dev.melnerel.jpp.dimension.TiledChunkGenerator;
import dev.melnerel.jpp.gui.JppClientNetwork;
import dev.melnerel.jpp.network.JppPayloads;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartJobsTest {
    @TempDir
    Path dir;

    @Test
    void loadsTheModAndReadsItsConfigAtEachBoot() throws Exception {
        Game game = Game.boot(dir);
        // Each of these ids is registered both as a block and as an item.
        for (String id : List.of("platform_placer", "mimic_block", "return_anchor")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(JustPlatformPlacer.id(id)), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(JustPlatformPlacer.id(id)), id);
        }
        assertTrue(BuiltInRegistries.ITEM.containsKey(JustPlatformPlacer.id("configurator")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(JustPlatformPlacer.id("platform_placer")));
        // Exactly four data component types live in the mod's namespace.
        assertEquals(4, BuiltInRegistries.DATA_COMPONENT_TYPE.keySet().stream()
                .filter(id -> id.getNamespace().equals(JustPlatformPlacer.MODID)).count());
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(JustPlatformPlacer.id("mimic_targets")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(JustPlatformPlacer.id("base")));
        assertTrue(BuiltInRegistries.CHUNK_GENERATOR.containsKey(TiledChunkGenerator.ID));
        assertTrue(ModLoader.subscribers().containsAll(List.of(JppPayloads.class, JppDimensions.class,
                JppClientNetwork.class, JPPClientRegistries.class, MimicClientAccess.class)));
        // All three flags are true in this test game, so the compat code paths are active.
        assertTrue(CompatLoader.appliedEnergistics && CompatLoader.refinedStorage && CompatLoader.ftbTeams);

        Path config = dir.resolve("config/justplatformplacer-startup.toml");
        assertTrue(Files.readString(config).contains("maxRepeatX = 4096"));
        game.quit();
        // The file is rewritten while the game is down, so the next boot reads the new value.
        Files.writeString(config, Files.readString(config).replace("maxRepeatX = 4096", "maxRepeatX = 7"));
        Game again = Game.boot(dir);
        assertEquals(7, JPPConfig.MAX_REPEAT_X.get());
        again.quit();
        // A value of 0 is not kept: the next boot reads back 4096.
        Files.writeString(config, Files.readString(config).replace("maxRepeatX = 7", "maxRepeatX = 0"));
        Game third = Game.boot(dir);
        assertEquals(4096, JPPConfig.MAX_REPEAT_X.get());
        third.quit();
    }

    @Test
    void configuratorModeCyclesInTheAir() {
        Game game = Game.boot(dir);
        game.run("give justplatformplacer:configurator");
        // Each use in the air steps the mode, and the hand line shows the same mode, so the mode
        // is stored on the held item.
        assertTrue(game.run("use").contains("[Dev] Mode: Connect"));
        assertTrue(game.run("hand").contains("Mode: Connect"));
        assertTrue(game.run("use").contains("[Dev] Mode: Copy"));
        assertTrue(game.run("hand").contains("Mode: Copy"));
        game.quit();
    }
}
