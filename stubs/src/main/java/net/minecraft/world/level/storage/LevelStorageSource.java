// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    /** The folder of one world. */
    public static class LevelStorageAccess {
        private final Path levelPath;

        public LevelStorageAccess(Path levelPath) {
            this.levelPath = levelPath;
        }

        public Path getLevelPath(LevelResource resource) {
            return levelPath.resolve(resource.id()).normalize();
        }
    }
}
