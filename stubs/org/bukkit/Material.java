// Stand-in for Bukkit's Material: the block types that GravelGrotto and the flat world use.
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS_BLOCK, GRAVEL, GLOWSTONE;

    public boolean isSolid() { return this != AIR; }

    public static Material matchMaterial(String name) {
        try { return valueOf(name.toUpperCase()); } catch (IllegalArgumentException e) { return null; }
    }
}
