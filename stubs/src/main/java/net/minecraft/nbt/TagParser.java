// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads SNBT: compounds, lists, typed arrays, quoted and bare strings, suffixed numbers. */
public final class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses one compound and nothing after it; throws {@link IllegalArgumentException} on bad input. */
    public static CompoundTag parseTag(String text) {
        // Minecraft's parseTag throws the checked CommandSyntaxException instead.
        TagParser parser = new TagParser(text);
        parser.skip();
        CompoundTag tag = parser.compound();
        parser.skip();
        if (parser.cursor != text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + cursor + ": " + text);
    }

    private void skip() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) {
            cursor++;
        }
    }

    private boolean peek(char c) {
        skip();
        return cursor < text.length() && text.charAt(cursor) == c;
    }

    private void expect(char c) {
        if (!peek(c)) {
            throw error("Expected '" + c + "'");
        }
        cursor++;
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) {
            cursor++;
            return tag;
        }
        do {
            skip();
            String key = peek('"') || peek('\'') ? quoted() : bare();
            // A comma right before the closing brace also lands here, while Minecraft's parser
            // accepts such a trailing comma in compounds and lists.
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, value());
        } while (comma());
        expect('}');
        return tag;
    }

    private boolean comma() {
        if (peek(',')) {
            cursor++;
            return true;
        }
        return false;
    }

    private Tag value() {
        skip();
        if (peek('{')) {
            return compound();
        }
        if (peek('[')) {
            return list();
        }
        if (peek('"') || peek('\'')) {
            return StringTag.valueOf(quoted());
        }
        String word = bare();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        return typed(word);
    }

    private Tag list() {
        expect('[');
        if (cursor + 1 < text.length() && text.charAt(cursor + 1) == ';') {
            char type = text.charAt(cursor);
            cursor += 2;
            List<Tag> values = elements();
            if (type == 'I') {
                return new IntArrayTag(values.stream().mapToInt(tag -> number(tag).getAsInt()).toArray());
            }
            if (type == 'L') {
                return new LongArrayTag(values.stream().mapToLong(tag -> number(tag).getAsLong()).toArray());
            }
            // A byte array such as [B;1b] ends here in this stub, though Minecraft parses it.
            throw error("Unknown array type " + type);
        }
        ListTag list = new ListTag();
        for (Tag tag : elements()) {
            if (!list.isEmpty() && list.getElementType() != tag.getId()) {
                throw error("Mixed list element types");
            }
            list.add(tag);
        }
        return list;
    }

    private List<Tag> elements() {
        List<Tag> values = new ArrayList<>();
        if (!peek(']')) {
            do {
                values.add(value());
            } while (comma());
        }
        expect(']');
        return values;
    }

    private NumericTag number(Tag tag) {
        if (tag instanceof NumericTag numeric) {
            return numeric;
        }
        throw error("Expected a number in an array");
    }

    private String quoted() {
        char quote = text.charAt(cursor++);
        StringBuilder out = new StringBuilder();
        while (cursor < text.length()) {
            char c = text.charAt(cursor++);
            if (c == '\\' && cursor < text.length()) {
                out.append(text.charAt(cursor++));
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String bare() {
        int start = cursor;
        while (cursor < text.length() && isBare(text.charAt(cursor))) {
            cursor++;
        }
        return text.substring(start, cursor);
    }

    private static boolean isBare(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static Tag typed(String word) {
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String body = word.substring(0, word.length() - 1);
            switch (suffix) {
                case 'b':
                    if (INT.matcher(body).matches()) return ByteTag.valueOf(Byte.parseByte(body));
                    break;
                case 's':
                    if (INT.matcher(body).matches()) return ShortTag.valueOf(Short.parseShort(body));
                    break;
                case 'l':
                    if (INT.matcher(body).matches()) return LongTag.valueOf(Long.parseLong(body));
                    break;
                case 'f':
                    if (DOUBLE.matcher(body).matches()) return FloatTag.valueOf(Float.parseFloat(body));
                    break;
                case 'd':
                    if (DOUBLE.matcher(body).matches()) return DoubleTag.valueOf(Double.parseDouble(body));
                    break;
                default:
                    break;
            }
            if (INT.matcher(word).matches()) {
                return IntTag.valueOf(Integer.parseInt(word));
            }
            // With no suffix this pattern still takes words without a decimal point, such as 007
            // or 1e5, as doubles, while Minecraft's suffixless double pattern needs a point and so
            // reads those as strings.
            if (DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word));
            }
        } catch (NumberFormatException outOfRange) {
            return StringTag.valueOf(word);
        }
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
            return ByteTag.valueOf((byte) (word.equalsIgnoreCase("true") ? 1 : 0));
        }
        return StringTag.valueOf(word);
    }
}
