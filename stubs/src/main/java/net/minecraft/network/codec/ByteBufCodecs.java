// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

public interface ByteBufCodecs {
    int MAX_STRING_LENGTH = 32767;

    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            return (int) readVar(buffer, 5);
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            writeVar(buffer, value & 0xFFFFFFFFL);
        }
    };

    StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buffer) {
            return readVar(buffer, 10);
        }

        @Override
        public void encode(ByteBuf buffer, Long value) {
            writeVar(buffer, value);
        }
    };

    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buffer) {
            return buffer.readBoolean();
        }

        @Override
        public void encode(ByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }
    };

    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(MAX_STRING_LENGTH);

    private static void writeVar(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    private static long readVar(ByteBuf buffer, int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) {
                throw new IllegalStateException("VarInt too big");
            }
            byte next = buffer.readByte();
            value |= (long) (next & 0x7F) << (7 * i);
            if ((next & 0x80) == 0) {
                return maxBytes == 5 ? (int) value : value;
            }
        }
    }

    /** A UTF-8 string of at most {@code maxLength} characters, length-prefixed. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buffer) {
                int bytes = VAR_INT.decode(buffer);
                // Too long, negative and short input all throw IllegalStateException here (short
                // input through readCharSequence), where Minecraft throws Netty's DecoderException
                // with a separate message for each case.
                if (bytes > maxLength * 3 || bytes < 0) {
                    throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
                }
                String text = buffer.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
                if (text.length() > maxLength) {
                    throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
                }
                return text;
            }

            @Override
            public void encode(ByteBuf buffer, String value) {
                if (value.length() > maxLength) {
                    // Minecraft throws Netty's EncoderException here rather than
                    // IllegalStateException.
                    throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
                }
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
        };
    }

    static StreamCodec<ByteBuf, CompoundTag> compoundTagCodec(Supplier<NbtAccounter> accounter) {
        return new StreamCodec<>() {
            @Override
            public CompoundTag decode(ByteBuf buffer) {
                try {
                    return NbtIo.read(new ByteBufInputStream(buffer), accounter.get());
                } catch (IOException error) {
                    throw new UncheckedIOException(error);
                }
            }

            @Override
            public void encode(ByteBuf buffer, CompoundTag value) {
                try {
                    NbtIo.write(value, new ByteBufOutputStream(buffer));
                } catch (IOException error) {
                    throw new UncheckedIOException(error);
                }
            }
        };
    }

    /** A list of at most {@code maxSize} elements, size-prefixed. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buffer) {
                int size = VAR_INT.decode(buffer);
                if (size > maxSize) {
                    // Minecraft throws Netty's DecoderException for an oversized count.
                    throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
                }
                List<V> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(codec.decode(buffer));
                }
                return list;
            }

            @Override
            public void encode(B buffer, List<V> value) {
                if (value.size() > maxSize) {
                    throw new IllegalStateException(value.size() + " elements exceeded max size of: " + maxSize);
                }
                VAR_INT.encode(buffer, value.size());
                value.forEach(element -> codec.encode(buffer, element));
            }
        };
    }
}
