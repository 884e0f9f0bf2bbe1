// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;

/** Nothing is rendered: it records the areas marked for redrawing. */
public class LevelRenderer {
    private final Minecraft minecraft;
    private final List<AABB> dirty = new ArrayList<>();
    private int allChanged;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        dirty.add(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public void allChanged() {
        allChanged++;
    }

    public List<AABB> dirtyAreas() {
        return dirty;
    }

    public int allChangedCount() {
        return allChanged;
    }
}
