// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
