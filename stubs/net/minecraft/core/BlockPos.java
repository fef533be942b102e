// Stand-in for Minecraft's BlockPos and its MutableBlockPos.
package net.minecraft.core;

/**
 * No equals here, unlike Minecraft's, which compares coordinates.
 */
public class BlockPos {
    int x,y,z;
    public BlockPos(int x,int y,int z){this.x=x;this.y=y;this.z=z;}
    public int getX(){return x;} public int getY(){return y;} public int getZ(){return z;}
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(){super(0,0,0);}
        public MutableBlockPos set(int x,int y,int z){this.x=x;this.y=y;this.z=z;return this;}
    }
}
