// Stand-in for Minecraft: the byte buffer of play payloads.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
