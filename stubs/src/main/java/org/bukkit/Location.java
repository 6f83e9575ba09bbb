// Stand-in for the Paper API's Location: a point in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {

    public World getWorld() {
        return world;
    }
}
