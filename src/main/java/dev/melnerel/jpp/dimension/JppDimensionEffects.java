/*
 * Client-only mod-bus subscriber that registers sky and fog effects for each tiled dimension type.
 * The ids are justplatformplacer:<type path>, the same ids DimensionConfig.dimensionTypeId
 * produces. The night type suppresses the sunrise colour.
 */
package dev.melnerel.jpp.dimension;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

@EventBusSubscriber(modid = "justplatformplacer", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class JppDimensionEffects {
    public static ResourceLocation effectsId(String dimensionTypePath) {
        return ResourceLocation.fromNamespaceAndPath("justplatformplacer", dimensionTypePath);
    }

    private JppDimensionEffects() {
    }

    @SubscribeEvent
    public static void onRegisterEffects(RegisterDimensionSpecialEffectsEvent event) {
        // One effects entry per tiled dimension type; the night type gets no sunrise colour.
        for (String path : DimensionNaming.DIMENSION_TYPE_PATHS) {
            ResourceLocation id = effectsId(path);
            // Of the three type paths, only tiled_night ends with "night".
            boolean night = path.endsWith(DimensionNaming.TIME_NIGHT);
            event.register(id, new TiledEffects(night));
        }
    }

    private static final class TiledEffects extends DimensionSpecialEffects {
        private final boolean night;

        TiledEffects(boolean night) {
            // Arguments in order: cloud height 192, a ground-type sky, the normal sky type, no
            // forced bright lightmap, and no constant ambient light.
            super(192.0F, true, SkyType.NORMAL, false, false);
            this.night = night;
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
            // Example: brightness 0 scales the fog colour by 0.06, 0.06 and 0.09, keeping a faint
            // blue tint; brightness 1 leaves it unchanged.
            return fogColor.multiply(
                    brightness * 0.94F + 0.06F,
                    brightness * 0.94F + 0.06F,
                    brightness * 0.91F + 0.09F);
        }

        @Override
        public boolean isFoggyAt(int cameraX, int cameraY) {
            return false;
        }

        @Override
        public float[] getSunriseColor(float skyAngle, float tickDelta) {
            // Returning null means no sunrise or sunset tint is drawn.
            return night ? null : super.getSunriseColor(skyAngle, tickDelta);
        }
    }
}
