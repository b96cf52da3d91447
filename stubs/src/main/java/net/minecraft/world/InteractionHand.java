// Stand-in for Minecraft: the hand a block is used with.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
