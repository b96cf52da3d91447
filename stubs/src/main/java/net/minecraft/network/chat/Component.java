// Stand-in for Minecraft: a chat line with its colour.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;
    private ChatFormatting style;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public String getString() {
        return text;
    }

    /**
     * The colour in brackets, then the text, as the console host prints chat.
     */
    @Override
    public String toString() {
        return style == null ? text : "(" + style.name().toLowerCase(Locale.ROOT) + ") " + text;
    }
}
