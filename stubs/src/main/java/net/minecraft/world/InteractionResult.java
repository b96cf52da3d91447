// Stand-in for Minecraft: whether a block use goes on.
package net.minecraft.world;

public enum InteractionResult {
    PASS, FAIL
}
