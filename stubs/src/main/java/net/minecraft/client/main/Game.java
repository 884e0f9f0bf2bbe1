// Stand-in for Minecraft's launcher (not available here): the game one launcher run plays, driven by commands.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import com.mojang.blaze3d.vertex.PoseStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A server with its world under {@code <gameDir>/saves/world} and one client per logged-in player, played through
 * the console commands of the launcher. {@link #run} returns what a command gives back: its own answer, the chat
 * lines the clients got, and the screen when one opens.
 */
public final class Game {
    private final MinecraftServer server;
    private final Map<String, Minecraft> clients = new LinkedHashMap<>();
    private final Map<Minecraft, Integer> chatShown = new HashMap<>();
    private final Map<Minecraft, String> boxesShown = new HashMap<>();
    private final StringBuilder output = new StringBuilder();
    private Minecraft current;
    private Object shownScreen;
    private boolean stopped;

    private Game(Path gameDir) {
        this.server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
    }

    /** Loads the mod, starts the server and logs {@code Dev} in. */
    public static Game boot(Path gameDir) {
        ModLoader.load(gameDir, Dist.CLIENT);
        Game game = new Game(gameDir);
        game.server.start();
        ServerPlayer player = game.login("Dev");
        game.say("Dev joined at " + player.blockPosition().toShortString());
        game.flushClients();
        return game;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The client being played. */
    public Minecraft client() {
        return current;
    }

    /** The player being played, on the server. */
    public ServerPlayer player() {
        return server.getPlayerList().getPlayerByName(current.player.getGameProfile().getName());
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Switches to the client of {@code name}, logging the player in at the overworld spawn if needed. */
    public ServerPlayer login(String name) {
        Minecraft client = clients.get(name);
        if (client == null) {
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
            ServerLevel overworld = server.overworld();
            ServerPlayer player = new ServerPlayer(server, overworld, profile);
            Vec3 spawn = Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
            player.setPos(spawn.x, spawn.y, spawn.z);
            client = new Minecraft();
            client.level = new ClientLevel(overworld);
            client.player = new LocalPlayer(client, client.level, profile);
            client.level.addPlayer(client.player);
            ClientPacketListener connection = new ClientPacketListener(client, player);
            client.setConnection(connection);
            player.connection.attach(connection);
            clients.put(name, client);
            chatShown.put(client, 0);
            Minecraft previous = Minecraft.setInstance(client);
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(client.level));
            server.getPlayerList().placeNewPlayer(player);
            Minecraft.setInstance(previous);
        }
        current = client;
        shownScreen = client.screen;
        Minecraft.setInstance(client);
        return player();
    }

    /** Runs one console command and returns what it gives back. */
    public String run(String line) {
        try {
            execute(line.split("\\s+"));
        } catch (RuntimeException error) {
            say("error: " + error);
        }
        renderFrame();
        flushClients();
        return takeOutput();
    }

    /** Everything printed since the last call. */
    public String takeOutput() {
        String text = output.toString().stripTrailing();
        output.setLength(0);
        return text;
    }

    private void say(String text) {
        output.append(text).append('\n');
    }

    /** The clients leave, the server saves and stops. */
    public void quit() {
        if (stopped) {
            return;
        }
        for (Minecraft client : clients.values()) {
            Minecraft.setInstance(client);
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        server.stopServer();
        stopped = true;
        say("saved and stopped");
    }

    private void execute(String[] args) {
        ServerPlayer player = player();
        ServerLevel level = player.serverLevel();
        switch (args[0]) {
            case "give" -> give(player, args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1);
            case "setblock" -> {
                BlockState state = parseState(args[4]);
                level.setBlock(pos(args, 1), state, Block.UPDATE_ALL);
                say(pos(args, 1).toShortString() + " = " + level.getBlockState(pos(args, 1)));
            }
            case "tp" -> {
                player.teleportTo(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
                say("at " + player.position());
            }
            case "use" -> use(player, args);
            case "break" -> breakBlock(player, pos(args, 1));
            case "pick" -> pick(player, pos(args, 1));
            case "tick" -> {
                int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tickServer();
                }
                say("ticked " + ticks + " (game time " + level.getGameTime() + ")");
            }
            case "screen" -> say(ScreenPrinter.print(current.screen));
            case "click" -> ScreenPrinter.click(current, args, this::say);
            case "type" -> ScreenPrinter.type(current, String.join(" ", List.of(args).subList(1, args.length)));
            case "key" -> ScreenPrinter.key(current, args[1]);
            case "block" -> block(level, pos(args, 1));
            case "hand" -> hand(player);
            case "put" -> put(level, args);
            case "spawn" -> spawn(level, args);
            case "team" -> {
                FTBTeamsAPI.api().getManager().setTeam(server.getPlayerList().getPlayerByName(args[1]).getUUID(), args[2]);
                say(args[1] + " is in team " + args[2]);
            }
            case "login" -> say("playing " + login(args[1]).getGameProfile().getName());
            case "quit" -> quit();
            default -> say("unknown command " + args[0]);
        }
    }

    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    /** {@code ns:id[property=value,...]}. */
    private static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        ResourceLocation id = ResourceLocation.parse(bracket < 0 ? text : text.substring(0, bracket));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                Property<?> property = state.getBlock().getStateDefinition().getProperty(kv[0]);
                if (property == null) {
                    throw new IllegalArgumentException("Unknown property " + kv[0]);
                }
                state = BlockState.with(state, property, kv[1]);
            }
        }
        return state;
    }

    /** {@code ns:id} or {@code ns:id[component={snbt}]}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack parseStack(String text, int count) {
        int bracket = text.indexOf('[');
        ResourceLocation id = ResourceLocation.parse(bracket < 0 ? text : text.substring(0, bracket));
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        if (bracket >= 0) {
            String component = text.substring(bracket + 1, text.length() - 1);
            int equals = component.indexOf('=');
            var type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(component.substring(0, equals)));
            var value = type.codec().parse(NbtOps.INSTANCE, TagParser.parseTag(component.substring(equals + 1))).getOrThrow();
            stack.set((net.minecraft.core.component.DataComponentType) type, value);
        }
        return stack;
    }

    private void give(ServerPlayer player, String item, int count) {
        ItemStack stack = parseStack(item, count);
        Inventory inventory = player.getInventory();
        inventory.add(stack.copy());
        select(inventory, stack);
        say("gave " + count + " " + item + "; holding " + player.getItemInHand(InteractionHand.MAIN_HAND));
    }

    /** Selects the hotbar slot holding {@code stack}. */
    private static void select(Inventory inventory, ItemStack stack) {
        for (int slot = 0; slot < 9; slot++) {
            if (ItemStack.isSameItemSameComponents(inventory.getItem(slot), stack)) {
                inventory.selected = slot;
                return;
            }
        }
    }

    /**
     * The held item used in the air, or on a block in the game's order: the item first, then (unless sneaking with
     * an item) the block, then the item's use on the block.
     */
    private void use(ServerPlayer player, String[] args) {
        boolean sneak = args[args.length - 1].equals("sneak");
        int coordinates = args.length - 1 - (sneak ? 1 : 0);
        player.setShiftKeyDown(sneak);
        try {
            ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
            String used = stack.isEmpty() ? "hand" : stack.getItem().toString();
            InteractionResult result;
            if (coordinates < 3) {
                InteractionResultHolder<ItemStack> held = stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
                player.setItemInHand(InteractionHand.MAIN_HAND, held.getObject());
                result = held.getResult();
            } else {
                BlockPos pos = pos(args, 1);
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND, hit);
                result = stack.isEmpty() ? InteractionResult.PASS : stack.getItem().onItemUseFirst(stack, context);
                if (result == InteractionResult.PASS && (!player.isSecondaryUseActive() || stack.isEmpty())) {
                    // Before useWithoutItem, the game first offers the held stack to the block's
                    // useItemOn, and its sneaking check looks at both hands; here the block is
                    // asked only through useWithoutItem, and only the main hand is checked.
                    result = player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
                }
                if (!result.consumesAction() && !stack.isEmpty()) {
                    result = stack.getItem().useOn(context);
                }
            }
            say("used " + used + ": " + result);
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    /** The player's client hits the block, then it breaks: its crumbs fly on the client, its drops come from the server. */
    private void breakBlock(ServerPlayer player, BlockPos pos) {
        List<Particle> particles = current.particleEngine.particles();
        int before = particles.size();
        current.particleEngine.addBlockHitEffects(pos, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        current.particleEngine.destroy(pos, current.level.getBlockState(pos));
        Set<String> sprites = new LinkedHashSet<>();
        particles.subList(before, particles.size()).forEach(particle -> sprites.add(((TerrainParticle) particle).sprite().contents().name().toString()));
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        level.removeBlock(pos, false);
        List<ItemStack> drops = state.getDrops(new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.BLOCK_STATE, state));
        // The game spawns the drops as item entities in the level; here each drop goes straight
        // into the player's inventory.
        drops.forEach(drop -> player.getInventory().add(drop.copy()));
        say("broke " + state + "; got " + drops + (sprites.isEmpty() ? "" : "; crumbs look like " + String.join(", ", sprites)));
    }

    /** Pick-block, as the client does it: the clicked block's stack, put in hand. */
    private void pick(ServerPlayer player, BlockPos pos) {
        ClientLevel level = current.level;
        BlockState state = level.getBlockState(pos);
        ItemStack stack = state.getBlock().getCloneItemStack(level, pos, state);
        // The game picks a block only in creative mode, and it first selects a hotbar slot that
        // already holds the stack and moves a displaced stack to a free slot. Here the stack
        // always replaces the chosen slot's contents: the first empty hotbar slot when the held
        // one is not empty, otherwise the held slot.
        if (!stack.isEmpty()) {
            Inventory inventory = player.getInventory();
            if (!inventory.getSelected().isEmpty()) {
                for (int slot = 0; slot < 9; slot++) {
                    if (inventory.getItem(slot).isEmpty()) {
                        inventory.selected = slot;
                        break;
                    }
                }
            }
            inventory.setItem(inventory.selected, stack);
        }
        say("picked " + stack);
    }

    private void block(ServerLevel level, BlockPos pos) {
        StringBuilder items = new StringBuilder();
        if (level.getBlockEntity(pos) instanceof net.minecraft.world.Container container) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                if (!container.getItem(slot).isEmpty()) {
                    items.append(items.isEmpty() ? " holding " : ", ").append(container.getItem(slot));
                }
            }
        }
        say(pos.toShortString() + " = " + level.getBlockState(pos)
                + (level.getBlockEntity(pos) == null ? "" : " with " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(level.getBlockEntity(pos).getType())) + items
                + looks(pos));
    }

    /**
     * What the played client draws at {@code pos}, as its chunk meshing does: the baked model of the state with its
     * model data, the quads of each of its render layers, tinted by the block colours.
     */
    private String looks(BlockPos pos) {
        BlockState state = current.level.getBlockState(pos);
        if (state.getRenderShape() != RenderShape.MODEL) {
            return "";
        }
        RenderChunkRegion region = new RenderChunkRegion(current.level);
        BakedModel model = current.getModelManager().getBlockModelShaper().getBlockModel(state);
        ModelData data = model.getModelData(region, pos, state, ModelData.EMPTY);
        RandomSource random = RandomSource.create();
        Set<String> seen = new LinkedHashSet<>();
        for (RenderType type : model.getRenderTypes(state, random, data)) {
            for (Direction side : SIDES) {
                for (BakedQuad quad : model.getQuads(state, side, random, data, type)) {
                    seen.add(quad.getSprite().contents().name() + " (" + type
                            + (quad.isTinted() ? ", tint " + Integer.toHexString(current.getBlockColors().getColor(state, region, pos, quad.getTintIndex())) : "") + ")");
                }
            }
        }
        return "; looks like " + String.join(", ", seen);
    }

    /** What the played client draws for {@code stack} held in the hand: its item model's passes, tinted by the item colours. */
    private String looks(ItemStack stack) {
        BakedModel model = current.getItemRenderer().getModel(stack, current.level, current.player, 0)
                .applyTransform(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), false);
        RandomSource random = RandomSource.create();
        Set<String> seen = new LinkedHashSet<>();
        for (BakedModel pass : model.getRenderPasses(stack, true)) {
            for (Direction side : SIDES) {
                for (BakedQuad quad : pass.getQuads(null, side, random)) {
                    seen.add(quad.getSprite().contents().name() + (quad.isTinted() ? " (tint " + Integer.toHexString(current.getItemColors().getColor(stack, quad.getTintIndex())) + ")" : ""));
                }
            }
        }
        return "; looks like " + String.join(", ", seen);
    }

    /** The unculled quads, then each face's. */
    private static final Direction[] SIDES = {null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    private void hand(ServerPlayer player) {
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        say("holding " + stack + (stack.isEmpty() ? "" : looks(stack)));
        if (!stack.isEmpty()) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(stack.getHoverName());
            stack.getItem().appendHoverText(stack, Item.TooltipContext.of(player.level()), tooltip, TooltipFlag.NORMAL);
            tooltip.forEach(line -> say("  " + line.getString()));
        }
    }

    /** {@code put <item> <count> <x> <y> <z>}: into the item handler of the block there. */
    private void put(ServerLevel level, String[] args) {
        BlockPos pos = pos(args, 3);
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler == null) {
            say("nothing to put items into at " + pos.toShortString());
            return;
        }
        ItemStack rest = parseStack(args[1], Integer.parseInt(args[2]));
        for (int slot = 0; slot < handler.getSlots() && !rest.isEmpty(); slot++) {
            rest = handler.insertItem(slot, rest, false);
        }
        say("put " + (Integer.parseInt(args[2]) - rest.getCount()) + " " + args[1] + " into " + level.getBlockState(pos));
    }

    /**
     * {@code spawn <entity> <x> <y> <z> <spawn type>}: a spawn the level is asked for, as its spawners ask, which the
     * placement check and then the spawn's finalisation may refuse.
     */
    private void spawn(ServerLevel level, String[] args) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(args[1]));
        BlockPos pos = pos(args, 2);
        MobSpawnType spawnType = MobSpawnType.valueOf(args[5].toUpperCase(java.util.Locale.ROOT));
        boolean placed = SpawnPlacements.checkSpawnRules(type, level, spawnType, pos, level.random) && type.spawn(level, pos, spawnType) != null;
        say((placed ? "spawned " : "refused spawn of ") + type + " at " + pos.toShortString() + " (" + spawnType + ")");
    }

    /**
     * A frame of the played client: its screen is drawn (labels follow what the client knows) and its level is
     * rendered from the player's eyes; line boxes drawn that differ from the last frame's are printed.
     */
    private void renderFrame() {
        if (stopped || current.level == null) {
            return;
        }
        if (current.screen != null) {
            current.screen.render(new GuiGraphics(), -1, -1, 0);
        }
        Vec3 at = player().position();
        current.player.setPos(at.x, at.y, at.z);
        Camera camera = new Camera();
        camera.setup(current.level, current.player, false, false, 0);
        current.levelRenderer.renderLevel(camera);
        String boxes = current.levelRenderer.lineBoxes().stream()
                .map(box -> Math.round(box.minX) + "," + Math.round(box.minY) + "," + Math.round(box.minZ)
                        + " -> " + (Math.round(box.maxX) - 1) + "," + (Math.round(box.maxY) - 1) + "," + (Math.round(box.maxZ) - 1))
                .collect(java.util.stream.Collectors.joining("; "));
        if (!boxes.equals(boxesShown.getOrDefault(current, ""))) {
            boxesShown.put(current, boxes);
            say("[" + current.player.getGameProfile().getName() + "] " + (boxes.isEmpty() ? "preview box gone" : "preview box " + boxes));
        }
    }

    /** The chat lines each client got since the last command, and the screen if it changed. */
    private void flushClients() {
        for (Map.Entry<String, Minecraft> entry : clients.entrySet()) {
            List<Component> messages = entry.getValue().gui.getChat().getMessages();
            int shown = chatShown.get(entry.getValue());
            for (Component message : messages.subList(shown, messages.size())) {
                say("[" + entry.getKey() + "] " + message.getString());
            }
            chatShown.put(entry.getValue(), messages.size());
        }
        if (current != null && current.screen != shownScreen) {
            shownScreen = current.screen;
            say(current.screen == null ? "screen closed" : ScreenPrinter.print(current.screen));
        }
    }
}
