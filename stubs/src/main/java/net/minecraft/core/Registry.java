// Stand-in for Minecraft: the type that names a registry in a resource key.
package net.minecraft.core;

public interface Registry<T> {
}
