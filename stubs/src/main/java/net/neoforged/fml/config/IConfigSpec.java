// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

/** A config layout that can be filled from a loaded file. */
public interface IConfigSpec {
    /** Corrects {@code config} to the layout (missing or out-of-range values take their defaults); true if it changed. */
    boolean correct(CommentedConfig config);

    /** Takes its values from {@code config}. */
    void acceptConfig(CommentedConfig config);
}
