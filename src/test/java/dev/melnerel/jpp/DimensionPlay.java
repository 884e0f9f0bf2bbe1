package dev.melnerel.jpp;

import dev.melnerel.jpp.block.MimicBlock;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** What the dimension tests play: Dev's placer holding a region, and a look at what a dimension holds. */
public final class DimensionPlay {
    /** Dev's first dimension. */
    public static final String DEV_0 = "justplatformplacer:d_380df991f603_0";

    /**
     * Dev builds a 2x2x2 region (stone, planks, glass below, dirt above stone), copies it into a placer at 0,-60,3
     * and opens the placer's Dimensions screen.
     */
    public static final String SETUP = """
            setblock 2 -60 0 minecraft:stone
            setblock 3 -60 0 minecraft:oak_planks
            setblock 2 -60 1 minecraft:glass
            setblock 2 -59 0 minecraft:dirt
            give justplatformplacer:platform_placer
            use 0 -61 3
            give justplatformplacer:configurator
            use 2 -60 0
            use 3 -59 1 sneak
            use 0 -60 3
            give minecraft:stone
            use 0 -60 3
            click Dimensions
            """;

    /** From the Dimensions screen: the edit screen, then Create. */
    public static final String CREATE = "click Create\nclick Create\n";

    private DimensionPlay() {
    }

    /** Runs each line of {@code script}; what they all gave back. */
    public static String play(Game game, String script) {
        StringBuilder out = new StringBuilder();
        // Blank lines are skipped and lines are stripped, so indented text blocks ending in a
        // newline work; each reply ends with its own newline.
        script.lines().filter(line -> !line.isBlank()).forEach(line -> out.append(game.run(line.strip())).append('\n'));
        return out.toString();
    }

    public static ServerLevel level(Game game, String id) {
        // Null when no level has this id, which is how the delete test checks removal.
        return game.server().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
    }

    /** The dimension the played player is in. */
    public static String in(Game game) {
        return game.player().serverLevel().dimension().location().toString();
    }

    /** The block at a cell, a mimic read as its target: {@code stone}, {@code air}, ... */
    public static String cell(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.getBlockState(pos);
        // A mimic is reported as its target, so tests compare targets, not mimic states.
        if (state.getBlock() instanceof MimicBlock) {
            state = MimicBlock.targetAt(state, level, pos);
        }
        // Only the path is kept: "minecraft:stone" becomes "stone".
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
    }
}
