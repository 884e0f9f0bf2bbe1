// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.client.model.data;

/** A key of a value in {@link ModelData}. */
public class ModelProperty<T> {
}
