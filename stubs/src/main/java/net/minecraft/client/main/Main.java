// Stand-in for Minecraft's launcher (not available here): boots the game with the mod and reads console commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * {@code Main [gameDir]}: boots the server and the client with the mod loaded in {@code gameDir} (default
 * {@code run}), logs {@code Dev} in, then runs one command a line from standard input and prints what it gives
 * back; at the end of input it saves and stops.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("io.netty.noUnsafe", "true");
        Game game = Game.boot(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println(game.takeOutput());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            String output = game.run(line.trim());
            if (!output.isEmpty()) {
                System.out.println(output);
            }
            if (game.isStopped()) {
                return;
            }
        }
        game.quit();
        System.out.println(game.takeOutput());
    }
}
