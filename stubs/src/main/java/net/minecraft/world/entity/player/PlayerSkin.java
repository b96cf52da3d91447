// Stand-in for Minecraft: a player's skin, by name.
package net.minecraft.world.entity.player;

public record PlayerSkin(String name) {
}
