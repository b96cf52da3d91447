// Stand-in for Minecraft: an entity that can die.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
