// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkDataEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

/**
 * The loaded chunks of a server level: read from {@code region/c.<x>.<z>.dat} or made by the generator, written
 * back on save; and which players see which chunks.
 */
public class ChunkMap {
    /** How many chunks around a player it sees. */
    public static final int VIEW_DISTANCE = 2;

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Path folder;
    /**
     * Nothing here removes a chunk once loaded, unlike Minecraft, which unloads chunks that no
     * ticket keeps.
     */
    private final Map<Long, ChunkHolder> visible = new LinkedHashMap<>();
    private final Map<ServerPlayer, Set<Long>> tracked = new HashMap<>();

    public ChunkMap(ServerLevel level, ChunkGenerator generator, Path folder) {
        this.level = level;
        this.generator = generator;
        this.folder = folder;
    }

    /** The holder of a loaded chunk, or {@code null}. */
    @Nullable
    public ChunkHolder getVisibleChunkIfPresent(long pos) {
        return visible.get(pos);
    }

    /** Generation finishes at once here, so there are never tasks left. */
    public void runGenerationTasks() {
    }

    public List<LevelChunk> loadedChunks() {
        return visible.values().stream().map(ChunkHolder::getTickingChunk).toList();
    }

    @Nullable
    LevelChunk get(int x, int z, boolean load) {
        ChunkHolder holder = visible.get(ChunkPos.asLong(x, z));
        if (holder != null || !load) {
            return holder == null ? null : holder.getTickingChunk();
        }
        // Loading and generation run synchronously on the caller here, unlike Minecraft's
        // asynchronous chunk pipeline.
        LevelChunk chunk = read(new ChunkPos(x, z));
        if (chunk == null) {
            chunk = new LevelChunk(level, new ChunkPos(x, z));
            // Only noise filling runs here, with a fresh RandomState and StructureManager;
            // Minecraft also runs the other generation steps such as surface, carvers and
            // features.
            generator.fillFromNoise(Blender.empty(), new RandomState(), new StructureManager(), chunk).join();
            chunk.setUnsaved(true);
        }
        chunk.setLoaded(true);
        visible.put(chunk.getPos().toLong(), new ChunkHolder(chunk));
        return chunk;
    }

    private Path fileOf(ChunkPos pos) {
        // One file per chunk here, where Minecraft stores chunks 32 by 32 in region files.
        return folder.resolve("c." + pos.x + "." + pos.z + ".dat");
    }

    @Nullable
    private LevelChunk read(ChunkPos pos) {
        Path file = fileOf(pos);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        CompoundTag tag;
        try {
            tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        HolderLookup.Provider registries = level.registryAccess();
        LevelChunk chunk = new LevelChunk(level, pos);
        // Sections here hold a palette list and one int index per block; Minecraft's chunk format
        // stores block states in a block_states compound with packed long data.
        for (Tag entry : tag.getList("sections", Tag.TAG_COMPOUND)) {
            CompoundTag section = (CompoundTag) entry;
            List<BlockState> palette = new ArrayList<>();
            for (Tag state : section.getList("palette", Tag.TAG_COMPOUND)) {
                palette.add(NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), (CompoundTag) state));
            }
            int[] data = section.getIntArray("data");
            int minY = section.getInt("Y") << 4;
            for (int i = 0; i < data.length; i++) {
                chunk.setBlockState(new BlockPos(pos.getMinBlockX() + (i & 15), minY + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15)), palette.get(data[i]), false);
            }
        }
        if (tag.contains("neoforge:attachments", Tag.TAG_COMPOUND)) {
            chunk.deserializeAttachments(registries, tag.getCompound("neoforge:attachments"));
        }
        chunk.setUnsaved(false);
        NeoForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, level, tag));
        for (Tag entry : tag.getList("block_entities", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) entry;
            BlockPos at = new BlockPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(at, chunk.getBlockState(at), saved, registries);
            if (blockEntity != null) {
                chunk.addAndRegisterBlockEntity(blockEntity);
            }
        }
        return chunk;
    }

    /** Writes every chunk changed since it was last written. */
    public void saveAll() {
        for (ChunkHolder holder : visible.values()) {
            LevelChunk chunk = holder.getTickingChunk();
            if (chunk.isUnsaved()) {
                write(chunk);
                chunk.setUnsaved(false);
            }
        }
    }

    private void write(LevelChunk chunk) {
        HolderLookup.Provider registries = level.registryAccess();
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunk.getPos().x);
        tag.putInt("zPos", chunk.getPos().z);
        ListTag sections = new ListTag();
        LevelChunkSection[] all = chunk.getSections();
        for (int index = 0; index < all.length; index++) {
            if (all[index].hasOnlyAir()) {
                continue;
            }
            Map<BlockState, Integer> ids = new LinkedHashMap<>();
            int[] data = new int[4096];
            for (int i = 0; i < data.length; i++) {
                data[i] = ids.computeIfAbsent(all[index].getBlockState(i & 15, i >> 8, i >> 4 & 15), state -> ids.size());
            }
            ListTag palette = new ListTag();
            ids.keySet().forEach(state -> palette.add(NbtUtils.writeBlockState(state)));
            CompoundTag section = new CompoundTag();
            section.putInt("Y", chunk.getMinSection() + index);
            section.put("palette", palette);
            section.putIntArray("data", data);
            sections.add(section);
        }
        tag.put("sections", sections);
        ListTag blockEntities = new ListTag();
        chunk.getBlockEntities().values().forEach(blockEntity -> blockEntities.add(blockEntity.saveWithId(registries)));
        tag.put("block_entities", blockEntities);
        CompoundTag attachments = chunk.serializeAttachments(registries);
        if (attachments != null) {
            tag.put("neoforge:attachments", attachments);
        }
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(tag, fileOf(chunk.getPos()));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** The players that see {@code pos}. */
    public List<ServerPlayer> getPlayers(ChunkPos pos) {
        List<ServerPlayer> players = new ArrayList<>();
        tracked.forEach((player, chunks) -> {
            if (chunks.contains(pos.toLong())) {
                players.add(player);
            }
        });
        return players;
    }

    /**
     * Brings the chunks a player sees up to date with where it stands: new ones are loaded, sent and announced
     * with {@link ChunkWatchEvent.Sent}; ones out of view are forgotten.
     */
    public void move(ServerPlayer player) {
        Set<Long> seen = tracked.computeIfAbsent(player, key -> new HashSet<>());
        Set<Long> now = new HashSet<>();
        ChunkPos center = new ChunkPos(player.blockPosition());
        // A square of 5 by 5 chunks around the player here, where Minecraft uses a round area
        // sized by the server's view distance.
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                now.add(ChunkPos.asLong(center.x + dx, center.z + dz));
            }
        }
        for (long pos : now) {
            if (!seen.contains(pos)) {
                ChunkPos at = new ChunkPos(pos);
                LevelChunk chunk = get(at.x, at.z, true);
                seen.add(pos);
                player.connection.sendChunk(chunk);
                NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(player, chunk, level));
            }
        }
        for (long pos : List.copyOf(seen)) {
            if (!now.contains(pos)) {
                seen.remove(pos);
                // No ChunkWatchEvent.UnWatch is posted when a chunk is forgotten here, though
                // NeoForge posts one.
                player.connection.forgetChunk(new ChunkPos(pos));
            }
        }
    }

    /** The player left this level. */
    public void removePlayer(ServerPlayer player) {
        Set<Long> seen = tracked.remove(player);
        if (seen != null) {
            seen.forEach(pos -> player.connection.forgetChunk(new ChunkPos(pos)));
        }
    }
}
