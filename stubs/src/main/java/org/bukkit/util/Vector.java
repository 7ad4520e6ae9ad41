// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.util;

public class Vector {

    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    /** Changes this vector and returns it. */
    public Vector add(Vector outro) {
        x += outro.x;
        y += outro.y;
        z += outro.z;
        return this;
    }

    /** Changes this vector and returns it. */
    public Vector zero() {
        x = 0;
        y = 0;
        z = 0;
        return this;
    }
}
