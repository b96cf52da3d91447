// Stand-in for Minecraft: the client's connection; its tab list knows the online players.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class ClientPacketListener {
    private final PlayerList players;

    public ClientPacketListener(PlayerList players) {
        this.players = players;
    }

    public PlayerInfo getPlayerInfo(UUID uuid) {
        ServerPlayer player = players.getPlayer(uuid);
        return player == null ? null : new PlayerInfo(player.getGameProfile());
    }
}
