/*
 * Records which optional mods are installed: discover queries the mod list and stores each answer
 * in a public static flag, which stays false until discover has run.
 */
package dev.melnerel.jpp;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

/**
 * Records once, at construction, which optional mods are loaded.
 */
public final class CompatLoader {
    public static boolean refinedStorage;
    public static boolean appliedEnergistics;
    public static boolean ftbTeams;

    private CompatLoader() {}

    static void discover(ModContainer self) {
        ModList list = ModList.get();
        refinedStorage = list.isLoaded("refinedstorage");
        appliedEnergistics = list.isLoaded("ae2");
        ftbTeams = list.isLoaded("ftbteams");
    }
}
