// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.client;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    /**
     * Only three layers here; NeoForge's all() covers every chunk layer, including cutout-mipped
     * and tripwire.
     */
    private static final ChunkRenderTypeSet ALL = of(RenderType.solid(), RenderType.cutout(), RenderType.translucent());

    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet all() {
        return ALL;
    }

    public static ChunkRenderTypeSet of(RenderType... types) {
        return new ChunkRenderTypeSet(new LinkedHashSet<>(Arrays.asList(types)));
    }

    /** The layers in every one of {@code sets}; all layers for none. */
    public static ChunkRenderTypeSet intersection(ChunkRenderTypeSet... sets) {
        Set<RenderType> common = new LinkedHashSet<>(ALL.types);
        for (ChunkRenderTypeSet set : sets) {
            common.retainAll(set.types);
        }
        return new ChunkRenderTypeSet(common);
    }

    public boolean contains(RenderType type) {
        return types.contains(type);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return types.iterator();
    }

    @Override
    public String toString() {
        return types.toString();
    }
}
