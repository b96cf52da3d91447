// Stand-in for Minecraft: a player on the server, with position, rotation, dimension and the chat lines received.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final List<String> chat = new ArrayList<>();
    private final GameProfile profile;
    private ServerLevel level;
    private double x = 0;
    private double y = 64;
    private double z = 0;
    private float yRot;
    private float xRot;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public ServerLevel level() {
        return level;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * The relatives set and resetCamera are ignored, so every value is taken as absolute, and true
     * is always returned; Minecraft adds the values flagged relative to the player's current ones.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        System.out.println(profile.name() + " is at " + x + " " + y + " " + z + " (" + yRot + ", " + xRot + ") in " + level.dimension().identifier());
        return true;
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.toString());
        System.out.println("[" + profile.name() + "] " + message);
    }
}
