package com.milario.system.data;

/**
 * A clan's home: the dimension id, the position and the rotation to teleport to.
 */
public class ClanHome {
    private String world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public ClanHome(String world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public String world() { return world; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public float yaw() { return yaw; }
    public float pitch() { return pitch; }
}
