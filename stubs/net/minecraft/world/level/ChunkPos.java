// Stand-in for Minecraft's ChunkPos: a chunk's x and z (block coordinates >> 4).
package net.minecraft.world.level;

public class ChunkPos {
    public final int x,z;
    public ChunkPos(int x,int z){this.x=x;this.z=z;}
}
