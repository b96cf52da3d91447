// Stand-in for Minecraft: the player as its own client sees it; chat shown here lands in the same chat.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer {
    private final ServerPlayer connectedAs;

    public LocalPlayer(ServerPlayer connectedAs) {
        this.connectedAs = connectedAs;
    }

    public void sendSystemMessage(Component message) {
        connectedAs.sendSystemMessage(message);
    }
}
