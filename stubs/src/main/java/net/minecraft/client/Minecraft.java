// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;

/**
 * One player's game client. Nothing is shown: screens draw into a recording, chat is kept. The launcher runs one
 * client per logged-in player; {@link #getInstance()} is the one being played, or the one a packet is for.
 */
public class Minecraft {
    /** The GUI size the screens are laid out for (854x480 at scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static Minecraft instance;

    private static final BlockColors BLOCK_COLORS = BlockColors.createDefault();
    private static final ItemColors ITEM_COLORS = ItemColors.createDefault(BLOCK_COLORS);
    private static final ModelManager MODEL_MANAGER = new ModelManager();
    private static final ItemRenderer ITEM_RENDERER = new ItemRenderer(MODEL_MANAGER);

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final ParticleEngine particleEngine = new ParticleEngine();
    @Nullable
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return instance;
    }

    /** Makes {@code client} the one {@link #getInstance()} returns; returns the one before. */
    public static Minecraft setInstance(Minecraft client) {
        Minecraft previous = instance;
        instance = client;
        return previous;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Opens {@code next} (laid out anew) after closing the current screen; {@code null} closes the screen. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null && screen != next) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            // Always the fixed GUI size; the game lays screens out for the window's scaled size.
            next.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public BlockColors getBlockColors() {
        return BLOCK_COLORS;
    }

    public ItemColors getItemColors() {
        return ITEM_COLORS;
    }

    public ModelManager getModelManager() {
        return MODEL_MANAGER;
    }

    public ItemRenderer getItemRenderer() {
        return ITEM_RENDERER;
    }
}
