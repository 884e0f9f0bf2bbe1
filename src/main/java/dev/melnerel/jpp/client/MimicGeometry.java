/*
 * Describes the Mimic block's unbaked model: the loader reads an optional texture from the model
 * JSON, and bake turns it into a textured full cube. The cube is wrapped in a MimicBakedModel. A
 * new MimicModelsImpl is handed to both that model and the MimicItemOverrides, so block and item
 * rendering resolve targets through the same instance.
 */
package dev.melnerel.jpp.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.RenderTypeGroup;
import net.neoforged.neoforge.client.model.IModelBuilder;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;
import net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper;

import org.joml.Vector3f;

/** Mimic model geometry: a plain textured cube, wrapped so it renders as the target block. */
@OnlyIn(Dist.CLIENT)
public final class MimicGeometry implements IUnbakedGeometry<MimicGeometry> {

    public static final ResourceLocation LOADER_ID = ResourceLocation.fromNamespaceAndPath("justplatformplacer", "mimic");
    /**
     * Used when the model JSON gives no texture.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.fromNamespaceAndPath("justplatformplacer", "block/mimic_white");

    private final ResourceLocation texture;

    public MimicGeometry(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public BakedModel bake(
        IGeometryBakingContext context,
        ModelBaker baker,
        Function<Material, TextureAtlasSprite> spriteGetter,
        ModelState modelState,
        ItemOverrides overrides
    ) {
        var targetModels = new MimicModelsImpl();
        // A "particle" material in the model JSON takes priority; otherwise the cube texture is
        // read from the block atlas.
        var particleMaterial = context.hasMaterial("particle")
            ? context.getMaterial("particle")
            : new Material(TextureAtlas.LOCATION_BLOCKS, texture);
        // Ambient occlusion, block light, GUI depth and transforms come from the model JSON
        // context, and no render types are set here.
        var builder = IModelBuilder.of(
            context.useAmbientOcclusion(),
            context.useBlockLight(),
            context.isGui3d(),
            context.getTransforms(),
            new MimicItemOverrides(targetModels),
            spriteGetter.apply(particleMaterial),
            RenderTypeGroup.EMPTY
        );
        // The cube elements are baked with the model state applied, giving the quads the wrapper
        // falls back on when there is no target.
        UnbakedGeometryHelper.bakeElements(builder, cubeElements(), spriteGetter, modelState);

        return new MimicBakedModel(builder.build(), targetModels);
    }

    // A single full cube with the configured texture on every face.
    private List<BlockElement> cubeElements() {
        String textureName = texture.toString();
        var faces = new EnumMap<Direction, BlockElementFace>(Direction.class);
        for (var direction : Direction.values()) {
            // Each face culls against its own side, has tint index -1 and texture rotation 0.
            faces.put(direction, new BlockElementFace(direction, -1, textureName, new BlockFaceUV(null, 0)));
        }
        // Corners 0 and 16 span the whole block in model units; shading is on and the element has
        // no rotation.
        return List.of(new BlockElement(
            new Vector3f(0, 0, 0), new Vector3f(16, 16, 16),
            faces, null, true
        ));
    }

    public static final class Loader implements IGeometryLoader<MimicGeometry> {
        public static final Loader INSTANCE = new Loader();

        private Loader() {}

        @Override
        public MimicGeometry read(JsonObject json, JsonDeserializationContext context) throws JsonParseException {
            // A missing "texture" key gives null and thus the default; a given string is parsed as
            // a namespaced id, and an invalid one makes parse throw.
            String texture = GsonHelper.getAsString(json, "texture", null);
            return new MimicGeometry(texture == null
                ? DEFAULT_TEXTURE
                : ResourceLocation.parse(texture));
        }
    }
}
