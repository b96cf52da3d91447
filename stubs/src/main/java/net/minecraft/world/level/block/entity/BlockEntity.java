// Stand-in for Minecraft: a block's extra data.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
