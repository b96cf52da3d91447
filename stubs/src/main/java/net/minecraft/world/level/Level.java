// Stand-in for Minecraft: a dimension.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public abstract class Level {
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Fixed false; a Minecraft client level gives true.
     */
    public boolean isClientSide() {
        return false;
    }
}
