// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
    /** Posted on the mod bus before the models bake; fills the poster's map. */
    public static class RegisterGeometryLoaders extends ModelEvent {
        private final Map<ResourceLocation, IGeometryLoader<?>> loaders;

        public RegisterGeometryLoaders(Map<ResourceLocation, IGeometryLoader<?>> loaders) {
            this.loaders = loaders;
        }

        public void register(ResourceLocation key, IGeometryLoader<?> loader) {
            loaders.put(key, loader);
        }
    }
}
