// Stand-in for Minecraft: an argument that takes the rest of the line.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public class MessageArgument implements ArgumentType<String> {
    public static MessageArgument message() {
        return new MessageArgument();
    }

    public static Component getMessage(CommandContext<CommandSourceStack> context, String name) {
        // Returns the text as typed, whereas Minecraft's version also replaces entity selectors in
        // it.
        return Component.literal(context.getArgument(name, String.class));
    }

    @Override
    public String parse(StringReader reader) {
        return reader.getRemaining();
    }
}
