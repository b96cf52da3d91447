// Stand-in for Minecraft: a 16 x 16 chunk column.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    /**
     * The shift rounds down, so block -1 lies in chunk -1.
     */
    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.x() >> 4, pos.z() >> 4);
    }
}
