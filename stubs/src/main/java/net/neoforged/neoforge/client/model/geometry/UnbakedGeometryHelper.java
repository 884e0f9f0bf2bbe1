// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.client.model.geometry;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.IModelBuilder;

public final class UnbakedGeometryHelper {
    private UnbakedGeometryHelper() {
    }

    /** Adds one quad per element face, its sprite found by the face's texture name on the blocks atlas. */
    public static void bakeElements(IModelBuilder<?> builder, List<BlockElement> elements, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState) {
        for (BlockElement element : elements) {
            element.faces.forEach((side, face) -> {
                TextureAtlasSprite sprite = spriteGetter.apply(new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.parse(face.texture())));
                // modelState is ignored here: no vertices are baked and the cull side is not
                // rotated, whereas NeoForge bakes each face through the model state.
                BakedQuad quad = new BakedQuad(face.tintIndex(), side, sprite, element.shade);
                if (face.cullForDirection() == null) {
                    builder.addUnculledFace(quad);
                } else {
                    builder.addCulledFace(face.cullForDirection(), quad);
                }
            });
        }
    }
}
