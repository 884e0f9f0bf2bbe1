// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network.chat;

/** A chat text: a literal or a translation key with arguments, and the texts appended to it. */
public interface Component {
    /** The English text, with translations and their arguments filled in. */
    String getString();

    ComponentContents getContents();

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }
}
