/*
 * Carries one chunk section's mimic block states: the dimension, chunk position and section Y,
 * then a palette of block-state ids, a bits-per-entry count and packed long words. The codec
 * writes and reads these fields in one fixed order, so both methods must change together. Decoding
 * bounds the palette size and bits before allocating, resolves every id against the block-state
 * registry and passes each state to MimicTargetsImpl.validate.
 */
package dev.melnerel.jpp.network;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.mimic.MimicSection;
import dev.melnerel.jpp.mimic.MimicTargetsImpl;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The mimic block states of one chunk section, as a palette plus packed indices.
 */
public record MimicSectionPayload(
        ResourceLocation dimension,
        ChunkPos chunk,
        int sectionY,
        MimicSection.Snapshot<BlockState> data) implements CustomPacketPayload {

    /**
     * Payload type registered under the mod's mimic_section id.
     */
    public static final Type<MimicSectionPayload> TYPE =
            new Type<>(JustPlatformPlacer.id("mimic_section"));

    /**
     * Hand-written rather than composed codec, so the field order in encode and decode is the wire
     * format.
     */
    public static final StreamCodec<ByteBuf, MimicSectionPayload> STREAM_CODEC =
            new StreamCodec<>() {

                @Override
                public void encode(ByteBuf buf, MimicSectionPayload payload) {
                    ResourceLocation.STREAM_CODEC.encode(buf, payload.dimension());
                    // The chunk travels as its packed long form and is rebuilt with the
                    // ChunkPos(long) constructor.
                    buf.writeLong(payload.chunk().toLong());
                    ByteBufCodecs.VAR_INT.encode(buf, payload.sectionY());
                    ByteBufCodecs.VAR_INT.encode(buf, payload.data().palette().size());
                    for (BlockState state : payload.data().palette()) {
                        // States are sent as numeric Block.getId values, so both sides must share
                        // the same block-state id mapping.
                        ByteBufCodecs.VAR_INT.encode(buf, Block.getId(state));
                    }
                    // writeByte keeps only the low 8 bits, and decode reads it unsigned, so only 1
                    // to 13 survive the round trip.
                    buf.writeByte(payload.data().bits());
                    // No word count is written; the reader derives it from bits, so the words
                    // array must have exactly that length or the streams fall out of step.
                    for (long word : payload.data().words()) buf.writeLong(word);
                }

                @Override
                public MimicSectionPayload decode(ByteBuf buf) {
                    ResourceLocation dim = ResourceLocation.STREAM_CODEC.decode(buf);
                    ChunkPos chunk = new ChunkPos(buf.readLong());
                    int sectionY = ByteBufCodecs.VAR_INT.decode(buf);

                    // Bound the palette count before allocating for it
                    int paletteSize = ByteBufCodecs.VAR_INT.decode(buf);
                    // Caps the palette at one entry per cell of the section, before the ArrayList
                    // is sized from it.
                    if (paletteSize < 0 || paletteSize > MimicSection.SIZE)
                        throw new IllegalArgumentException("Mimic palette too large");
                    ArrayList<BlockState> palette = new ArrayList<>(paletteSize);
                    for (int i = 0; i < paletteSize; i++) {
                        BlockState state = Block.BLOCK_STATE_REGISTRY
                                .byId(ByteBufCodecs.VAR_INT.decode(buf));
                        // An id with no registered state aborts the whole decode rather than being
                        // skipped.
                        if (state == null) throw new IllegalArgumentException("Unknown mimic state ID");
                        MimicTargetsImpl.validate(state);
                        palette.add(state);
                    }
                    int bits = buf.readUnsignedByte();
                    if (bits < 1 || bits > 13)
                        throw new IllegalArgumentException("Invalid mimic palette bits");
                    // Ceiling division: SIZE entries times bits, rounded up to whole 64-bit words,
                    // so a partial final word still gets a slot.
                    long[] words = new long[(MimicSection.SIZE * bits + 63) / 64];
                    for (int i = 0; i < words.length; i++) words[i] = buf.readLong();
                    return new MimicSectionPayload(
                            dim,
                            chunk,
                            sectionY,
                            new MimicSection.Snapshot<>(palette, bits, words));
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
