// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block: none, or the source of a liquid. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    public static final FluidState SOURCE = new FluidState(true);

    private final boolean fluid;

    private FluidState(boolean fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return !fluid;
    }

    public boolean isSource() {
        return fluid;
    }
}
