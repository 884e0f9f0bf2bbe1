// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

import net.minecraft.world.phys.Vec3;

/** How a dimension's sky and fog look; nothing is drawn here, the values are only computed. */
public abstract class DimensionSpecialEffects {
    /** The effects of each dimension type's {@code effects} id. */
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();

    private final SkyType skyType;

    protected DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.skyType = skyType;
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int y);

    /** The sunrise colour at a sky angle, or {@code null} when the sun is not near the horizon. */
    @Nullable
    public float[] getSunriseColor(float skyAngle, float partialTick) {
        float cos = (float) Math.cos(skyAngle * (Math.PI * 2));
        if (cos < -0.4F || cos > 0.4F) {
            return null;
        }
        float shade = cos / 0.4F * 0.5F + 0.5F;
        float alpha = 1.0F - (1.0F - (float) Math.sin(shade * Math.PI)) * 0.99F;
        return new float[] {shade * 0.3F + 0.7F, shade * shade * 0.7F + 0.2F, 0.2F, alpha * alpha};
    }

    public SkyType skyType() {
        return skyType;
    }

    /** The effects a dimension type names. */
    @Nullable
    public static DimensionSpecialEffects forType(net.minecraft.world.level.dimension.DimensionType type) {
        return EFFECTS.get(type.effectsLocation());
    }

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
