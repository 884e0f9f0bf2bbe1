// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.resources.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.RenderTypeGroup;
import net.neoforged.neoforge.client.model.IModelBuilder;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

/**
 * The client's baked models. {@link #reload} bakes one model per block, for all its states: through the geometry
 * loader named by "loader" in {@code assets/<ns>/models/block/<id>.json}, else a full cube showing the sprite
 * {@code <ns>:block/<id>} on each face.
 */
public class ModelManager {
    private static final Gson GSON = new Gson();
    private static final JsonDeserializationContext DESERIALIZER = new JsonDeserializationContext() {
        @Override
        public <T> T deserialize(JsonElement json, Type type) {
            return GSON.fromJson(json, type);
        }
    };

    private final BlockModelShaper blockModelShaper = new BlockModelShaper(this);
    private final Map<Material, TextureAtlasSprite> sprites = new HashMap<>();
    private final Map<ResourceLocation, BakedModel> itemModels = new HashMap<>();
    /** The vanilla models here whose top face is tinted (tint index 0), as grass_block's is. */
    private static final ResourceLocation TINTED_TOP = ResourceLocation.withDefaultNamespace("grass_block");
    private final BakedModel missingModel = cube(ResourceLocation.withDefaultNamespace("missingno"), false);

    /** Bakes all block models, with the loaders given to {@code ModelEvent.RegisterGeometryLoaders}. */
    public void reload(Map<ResourceLocation, IGeometryLoader<?>> loaders) {
        Map<BlockState, BakedModel> byState = new IdentityHashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            BakedModel model = bakeBlock(BuiltInRegistries.BLOCK.getKey(block), loaders);
            block.getStateDefinition().getPossibleStates().forEach(state -> byState.put(state, model));
        }
        blockModelShaper.replaceCache(byState);
    }

    public BlockModelShaper getBlockModelShaper() {
        return blockModelShaper;
    }

    /** The model of an item that is no block ("item/generated"): its sprite {@code <ns>:item/<id>}, drawn flat. */
    public BakedModel getItemModel(ResourceLocation id) {
        return itemModels.computeIfAbsent(id, key -> {
            TextureAtlasSprite sprite = sprite(new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "item/" + key.getPath())));
            return IModelBuilder.of(false, false, false, ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY, sprite, RenderTypeGroup.EMPTY)
                    .addUnculledFace(new BakedQuad(-1, Direction.SOUTH, sprite, false)).build();
        });
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    private BakedModel bakeBlock(ResourceLocation id, Map<ResourceLocation, IGeometryLoader<?>> loaders) {
        JsonObject json;
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/models/block/" + id.getPath() + ".json")) {
            json = in == null ? null : GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        if (json == null || !json.has("loader")) {
            return cube(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()), id.equals(TINTED_TOP));
        }
        String loaderId = GsonHelper.getAsString(json, "loader", null);
        IGeometryLoader<?> loader = loaders.get(ResourceLocation.parse(loaderId));
        if (loader == null) {
            throw new JsonParseException("Unknown geometry loader " + loaderId + " in the model of " + id);
        }
        // Loaders get an empty baker and model state here, so no variant rotation, while the game
        // bakes each blockstate variant with its own state.
        return loader.read(json, DESERIALIZER).bake(new Context(json), new ModelBaker() {
        }, this::sprite, new ModelState() {
        }, ItemOverrides.EMPTY);
    }

    private BakedModel cube(ResourceLocation texture, boolean tintedTop) {
        TextureAtlasSprite sprite = sprite(new Material(TextureAtlas.LOCATION_BLOCKS, texture));
        IModelBuilder<?> builder = IModelBuilder.of(true, true, true, ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY, sprite, RenderTypeGroup.EMPTY);
        for (Direction side : Direction.values()) {
            builder.addCulledFace(side, new BakedQuad(tintedTop && side == Direction.UP ? 0 : -1, side, sprite, true));
        }
        return builder.build();
    }

    /**
     * Makes a sprite for any texture on first request without loading an image, while the game's
     * atlas gives its missing sprite for a texture it did not stitch.
     */
    private TextureAtlasSprite sprite(Material material) {
        return sprites.computeIfAbsent(material, key -> new TextureAtlasSprite(key.atlasLocation(), new SpriteContents(key.texture())));
    }

    private record Context(JsonObject json) implements IGeometryBakingContext {
        @Override
        public boolean hasMaterial(String name) {
            return !getMaterial(name).texture().getPath().equals("missingno");
        }

        @Override
        public Material getMaterial(String name) {
            // Only this JSON's own textures are read; a parent model's are not, as they would be
            // in the game.
            JsonObject textures = json.has("textures") ? json.getAsJsonObject("textures") : new JsonObject();
            String texture = "#" + name;
            for (int depth = 0; depth < 8 && texture.startsWith("#"); depth++) {
                texture = GsonHelper.getAsString(textures, texture.substring(1), "missingno");
            }
            return new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.parse(texture.startsWith("#") ? "missingno" : texture));
        }

        @Override
        public boolean useAmbientOcclusion() {
            return !json.has("ambientocclusion") || json.get("ambientocclusion").getAsBoolean();
        }

        /**
         * Always true here, while the game's context takes it from the model's gui_light.
         */
        @Override
        public boolean useBlockLight() {
            return true;
        }

        @Override
        public boolean isGui3d() {
            return true;
        }

        /**
         * No display transforms here, while the game's context takes them from the model's display
         * section.
         */
        @Override
        public ItemTransforms getTransforms() {
            return ItemTransforms.NO_TRANSFORMS;
        }
    }
}
