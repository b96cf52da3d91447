// Stand-in for Minecraft: the stock skins for players whose own skin is not known.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID uuid) {
        return new PlayerSkin((uuid.hashCode() & 1) == 0 ? "steve" : "alex");
    }

    public static PlayerSkin getDefaultSkin() {
        return new PlayerSkin("steve");
    }
}
