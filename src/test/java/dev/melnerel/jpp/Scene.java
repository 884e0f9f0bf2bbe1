package dev.melnerel.jpp;

import net.minecraft.client.main.Game;

/** The game as the job tests play it: commands typed one a line, and the placer they start from. */
public final class Scene {
    /**
     * A 2x1x2 region (stone, oak planks and two air) copied into a placer at 0,-55,0 that is bound to a chest at
     * 1,-61,-2 holding 10 stone and 10 oak planks; the placer's console is open.
     */
    public static final String PLACER = """
            give justplatformplacer:configurator
            setblock 2 -60 2 minecraft:stone
            setblock 3 -60 2 minecraft:oak_planks
            use 2 -60 2
            use 3 -60 3 sneak
            use
            setblock 1 -61 -2 minecraft:chest
            put minecraft:stone 10 1 -61 -2
            put minecraft:oak_planks 10 1 -61 -2
            use 1 -61 -2 sneak
            use
            setblock 0 -55 0 justplatformplacer:platform_placer
            use 0 -55 0
            give minecraft:stone
            use 0 -55 0""";

    private Scene() {
    }

    /** Runs the commands, one a line, and returns all they printed. */
    public static String play(Game game, String commands) {
        StringBuilder out = new StringBuilder();
        // Stripping the whole text first keeps a leading or trailing newline from becoming an
        // empty command.
        for (String line : commands.strip().split("\n")) {
            // Every command's output gets its own newline, even when empty, so one output never
            // runs into the next.
            out.append(game.run(line.strip())).append('\n');
        }
        return out.toString();
    }
}
