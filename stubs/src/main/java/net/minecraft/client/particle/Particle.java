// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected float quadSize = 0.1F;

    /**
     * Velocity is kept exactly as given here; Minecraft's constructor adds random spread and
     * rescales the speed.
     */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public Particle setPower(float power) {
        xd *= power;
        yd = (yd - 0.1F) * power + 0.1F;
        zd *= power;
        return this;
    }

    public Particle scale(float scale) {
        quadSize *= scale;
        return this;
    }
}
