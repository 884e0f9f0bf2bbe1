// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.client.model.geometry;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.Material;

public interface IGeometryBakingContext {
    boolean hasMaterial(String name);

    Material getMaterial(String name);

    boolean useAmbientOcclusion();

    boolean useBlockLight();

    boolean isGui3d();

    ItemTransforms getTransforms();
}
