// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary reading and writing of compound tags, plain or gzipped to a file. */
public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte id = input.readByte();
        if (id != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) readTag(id, input, accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream stream = new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(file)));
                DataOutputStream output = new DataOutputStream(stream)) {
            write(tag, output);
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream stream = new GZIPInputStream(new BufferedInputStream(Files.newInputStream(file)));
                DataInputStream input = new DataInputStream(stream)) {
            return read(input, accounter);
        }
    }

    private static Tag readTag(byte id, DataInput input, NbtAccounter accounter) throws IOException {
        // Charges 8 bytes per tag plus string and array payloads and tracks no depth, while
        // Minecraft charges per tag type and refuses nesting deeper than 512.
        accounter.accountBytes(8);
        switch (id) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(input.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(input.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_STRING: {
                String text = input.readUTF();
                accounter.accountBytes(2L * text.length());
                return StringTag.valueOf(text);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[input.readInt()];
                accounter.accountBytes(4L * data.length);
                for (int i = 0; i < data.length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[input.readInt()];
                accounter.accountBytes(8L * data.length);
                for (int i = 0; i < data.length; i++) {
                    data[i] = input.readLong();
                }
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte type = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readTag(type, input, accounter));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte type = input.readByte(); type != Tag.TAG_END; type = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readTag(type, input, accounter));
                }
                return compound;
            }
            // Byte-array tags end here with an IOException in this stub, though Minecraft reads
            // them.
            default:
                throw new IOException("Unknown tag type " + id);
        }
    }
}
